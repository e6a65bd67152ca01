package com.borland.security.provider.ATS;

public final
class Assertion
    implements org.omg.CORBA.portable.IDLEntity
{

    public
    Assertion()
    {
       super();
    }

    public String name;
    public String[] values;
    public
    Assertion(String name, String[] values)
    {
        super();
        this.name = name;
        this.values = values;
    }
}
