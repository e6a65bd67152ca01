package com.mivotro.security.CORBAsec;

/** 
 *	Generated from IDL struct "X509CertExtension"
 */

public final class X509CertExtension
	implements org.omg.CORBA.portable.IDLEntity
{
	/**
	 *	Public member.
	 */
	public int seq;

	/**
	 *	Public member.
	 */
	public int[] oid;

	/**
	 *	Public member.
	 */
	public boolean critical;

	/**
	 *	Public member.
	 */
	public byte[] value;

	/**
	 *	Default constructor
	 */
	public X509CertExtension()
	{
	}

	/**
	 *	Constructor with field initialization
	 *	@param seq seq to assign
	 *	@param oid oid to assign
	 *	@param critical critical to assign
	 *	@param value value to assign
	 */
	public X509CertExtension(int seq, int[] oid, boolean critical, byte[] value)
	{
		this.seq = seq;
		this.oid = oid;
		this.critical = critical;
		this.value = value;
	}


	/**
	 *	map of objects currently being printed
	 */
	private transient java.util.Hashtable _printMap = null;

	/**
	 *	String representation
	 *	@return the string
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer("struct com.mivotro.security.CORBAsec.X509CertExtension {");
		Thread t = Thread.currentThread();
		boolean _doingPrint = false;
		if(_printMap == null)
		{
			synchronized(this)
			{
				if(_printMap == null)
				{
					_doingPrint = true;
					_printMap = new java.util.Hashtable();
				}
			}
		}
		if(_doingPrint == false && _printMap.get(t) != null)
		{
			buf.append("...}");
			return buf.toString();
		}
		_printMap.put(t, this);
		buf.append("\n");
			buf.append("int seq=");
			buf.append(seq);
			buf.append(",\n");
			buf.append("int[] oid=");
			buf.append("{");
			if(oid == null)
			{
				buf.append(this.oid);
			} else
			{
				for(int i0 = 0; i0 < oid.length; i0++)
				{
					buf.append(oid[i0]);
					if(i0 < oid.length - 1)
					{
						buf.append(",");
					}
				}
			}
			buf.append("}");
			buf.append(",\n");
			buf.append("boolean critical=");
			buf.append(critical);
			buf.append(",\n");
			buf.append("byte[] value=");
			buf.append("{");
			if(value == null)
			{
				buf.append(this.value);
			} else
			{
				for(int i0 = 0; i0 < value.length; i0++)
				{
					buf.append(value[i0]);
					if(i0 < value.length - 1)
					{
						buf.append(",");
					}
				}
			}
			buf.append("}");
		buf.append("\n");

				_printMap.remove(t);
			buf.append("}");
			return buf.toString();
	}

	/**
	 *	map of objects currently being compared
	 */
	private transient java.util.Hashtable _cmpMap = null;

	/**
	 *	equals
	 *	@param _o the object compared to this object
	 *	@return whether the objects are equal
	 */
	public boolean equals(Object _o)
	{
		if(this == _o)
			return true;
		if(_o == null)
			return false;
		Thread t = Thread.currentThread();
		boolean _done = false;
		boolean _doingCmp = false;
		if(_cmpMap == null)
		{
			synchronized(this)
			{
				if(_cmpMap == null)
				{
					_doingCmp = true;
					_cmpMap = new java.util.Hashtable();
				}
			}
		}
		if(_doingCmp == false)
		{
			Object o = _cmpMap.get(t);
			if(o != null)
				return _o == o;
		}
		if( _o instanceof X509CertExtension)
		{
			_cmpMap.put(t, _o);
			boolean _val = true;
			X509CertExtension tmp = (X509CertExtension)_o;
			_val = seq == tmp.seq;
			if(_val)
			{
				_val = oid == tmp.oid || oid != null && tmp.oid != null && oid.length == tmp.oid.length;
				if(_val && oid != tmp.oid)
				{
					for(int i0 = 0; _val && i0 < oid.length; i0++)
						_val = (oid[i0] == tmp.oid[i0]);
				}
			}
			if(_val)
			{
				_val = critical == tmp.critical;
			}
			if(_val)
			{
				_val = value == tmp.value || value != null && tmp.value != null && value.length == tmp.value.length;
				if(_val && value != tmp.value)
				{
					for(int i0 = 0; _val && i0 < value.length; i0++)
						_val = (value[i0] == tmp.value[i0]);
				}
			}
			_cmpMap.remove(t);
			return _val;
		}
		return false;
	}

}
