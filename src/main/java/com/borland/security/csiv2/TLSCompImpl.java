/*
 * The TAG_TLS_SEC_TRANS component (CSIIOP::TLS_SEC_TRANS): association options and transport
 * addresses, read from and written to a CDR encapsulation.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import org.omg.CSIIOP.TransportAddress;

public class TLSCompImpl extends MechanismImpl implements TLSComponentValue
{
	private ORB _orb;
	private TransportAddress[] _addresses;

	public TLSCompImpl(ORB orb, short supports, short requires, TransportAddress[] addresses)
	{
		super(supports, requires);
		_orb = orb;
		_addresses = addresses;
	}

	public TLSCompImpl(ORB orb, EntityRegistry registry, TaggedComponent component)
	{
		super((short)0, (short)0);
		if (component == null || component.tag != 36) // TAG_TLS_SEC_TRANS
			throw new BAD_PARAM("Invalid TAG_TLS_SEC_TRANS component: " + component);
		_orb = orb;
		InputStream in = orb.create_cdr_input_stream(component.component_data);
		try {
			in.byteOrder(in.read_boolean());
			TLS_SEC_TRANS data = TLS_SEC_TRANSHelper.read(in);
			target_supports(data.target_supports);
			target_requires(data.target_requires);
			_addresses = data.addresses;
		} finally {
			in.destroy();
		}
	}

	public TransportAddress[] addresses()
	{
		return _addresses;
	}

	public int tag()
	{
		return 36;
	}

	public TaggedComponent toTaggedComponent()
	{
		OutputStream out = (OutputStream)_orb.create_cdr_output_stream();
		try {
			out.write_boolean(false);
			TLS_SEC_TRANSHelper.write(out, new TLS_SEC_TRANS(target_supports(), target_requires(), _addresses));
			return new TaggedComponent(36, out.toByteArray());
		} finally {
			out.destroy();
		}
	}

	public boolean matchesTemplate(ComponentValue template)
	{
		if (!(template instanceof TLSComponentValue))
			return false;
		TLSComponentValue other = (TLSComponentValue)template;
		if (other.target_supports() != target_supports() || other.target_requires() != target_requires()
		    || other.addresses().length != _addresses.length)
			return false;
		for (int i = 0; i < _addresses.length; i++)
			if (!_addresses[i].host_name.equals(other.addresses()[i].host_name)
			    || _addresses[i].port != other.addresses()[i].port)
				return false;
		return true;
	}

	public ComponentValue copy()
	{
		TransportAddress[] addresses = new TransportAddress[_addresses.length];
		for (int i = 0; i < addresses.length; i++)
			addresses[i] = new TransportAddress(_addresses[i].host_name, _addresses[i].port);
		return new TLSCompImpl(_orb, target_supports(), target_requires(), addresses);
	}

	public String prettyPrint()
	{
		StringBuffer buf = new StringBuffer("TAG_TLS_SEC_TRANS {");
		buf.append(" Supports = " + target_supports());
		buf.append(" Requires = " + target_requires());
		for (int i = 0; i < _addresses.length; i++)
			buf.append(" " + _addresses[i].host_name + ":" + (_addresses[i].port & 0xffff));
		buf.append("}\n");
		return buf.toString();
	}

	public String toString()
	{
		return prettyPrint();
	}

	public String[] _truncatable_ids()
	{
		return new String[] { "IDL:borland.com/csiv2/TLSComponentValue:1.0" };
	}
}
