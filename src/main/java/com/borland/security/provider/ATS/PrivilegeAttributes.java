package com.borland.security.provider.ATS;

public final
class PrivilegeAttributes
    implements org.omg.CORBA.portable.IDLEntity
{

    public
    PrivilegeAttributes()
    {
       super();
    }

    public byte[] magic;
    public short version;
    public String subject;
    public com.borland.security.provider.ATS.Assertion[] assertions;
    public
    PrivilegeAttributes(byte[] magic, short version, String subject, com.borland.security.provider.ATS.Assertion[] assertions)
    {
        super();
        this.magic = magic;
        this.version = version;
        this.subject = subject;
        this.assertions = assertions;
    }
}
