package com.borland.vbroker.NativeMessaging;

public interface CurrentOperations
{
  /** Read, write accessor. */
  void the_cookie(byte[] val);

  /** Read, write accessor. */
  byte[] the_cookie();

  /** Read, write accessor. */
  void wait_timeout(int val);

  /** Read, write accessor. */
  int wait_timeout();

  /** Read, write accessor. */
  void request_tag(byte[] val);

  /** Read, write accessor. */
  byte[] request_tag();

  /** Read only accessor. */
  boolean reply_not_available();

  /** Read only accessor. */
  boolean no_more_reply();

  /** Read only accessor. */
  org.omg.CORBA.Object the_poller();

  /** Read only accessor. */
  String replier_name();

  void push_context();
  void pop_context();

  void suppress_mode(boolean val);
}
