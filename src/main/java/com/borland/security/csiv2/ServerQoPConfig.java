/*
 * ServerQoPConfig (IDL valuetype): what a POA's server side asks of its callers: whether CSIv2 is
 * off, the transport QoP, identity assertion, the access manager, whether clients must
 * authenticate, the realms offered and the identity type required.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.portable.StreamableValue;

public abstract class ServerQoPConfig implements StreamableValue
{
	public boolean disable;
	public short transport;
	public boolean supportIdentityAssertion;
	public AccessPolicyManager access_manager;
	public boolean trustInClient;
	public String[] realms;
	public short requiredIdentityType;

	private static String[] _truncatable_ids = { ServerQoPConfigHelper.id() };

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}

	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		disable = in.read_boolean();
		transport = in.read_short();
		supportIdentityAssertion = in.read_boolean();
		// no access manager travels as a null value, which the helper's read refuses
		java.lang.Object am = ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
		access_manager = am == null ? null : AccessPolicyManagerHelper.narrow(am);
		trustInClient = in.read_boolean();
		realms = org.omg.CORBA.StringSequenceHelper.read(in);
		requiredIdentityType = in.read_short();
	}

	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		out.write_boolean(disable);
		out.write_short(transport);
		out.write_boolean(supportIdentityAssertion);
		AccessPolicyManagerHelper.write(out, access_manager);
		out.write_boolean(trustInClient);
		org.omg.CORBA.StringSequenceHelper.write(out, realms == null ? new String[0] : realms);
		out.write_short(requiredIdentityType);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return ServerQoPConfigHelper.type();
	}
}
