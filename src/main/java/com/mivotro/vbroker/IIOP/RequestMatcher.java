package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.Message;

public interface RequestMatcher {
    /**
     * if the message is virgin because a particular addressing mode
     * has been used this method has to return the same object in the
     * correct addressing mode otherwise it must return the same as its
     * argument
     *
     * @param      msg a protocol engine message
     *
     * @return     msg itself or a similar msg with a new addressing mode
     */
    public Message needsAddressingMode(Message msg);

    /**
     * must return true if msg matches the matchers condition
     *
     * @param msg a protocol engine message
     *
     * @return a boolean value
     */
    public boolean matches(Message msg);
}
