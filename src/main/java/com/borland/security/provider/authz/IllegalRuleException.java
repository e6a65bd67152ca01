package com.borland.security.provider.authz;

public class IllegalRuleException extends Exception
{
   public IllegalRuleException(String msg) { super( msg ); }
}
