/*
 * A compound security mechanism of a CSIv2 mechanism list (CSIIOP::CompoundSecMech): the
 * transport component, the authentication (AS) layer and the attribute (SAS) layer, with the
 * association options the target supports and requires. Made from its layers when a POA's IOR
 * is built, or from the decoded struct of a received IOR.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.omg.CSIIOP.CompoundSecMech;

public class CompoundSecMechImpl implements CompoundSecMechValue
{
	private ORB _orb;
	private ComponentValue _transport;
	private ASMechValue _as;
	private SASMechValue _sas;
	private short _supports;
	private short _requires;

	public CompoundSecMechImpl(ORB orb, ComponentValue transport, ASMechValue as, SASMechValue sas)
	{
		_orb = orb;
		_transport = transport;
		_as = as;
		_sas = sas;
		_supports = (short) (as.target_supports() | sas.target_supports());
		_requires = (short) (as.target_requires() | sas.target_requires());
		if (transport instanceof Mechanism) {
			_supports |= ((Mechanism) transport).target_supports();
			_requires |= ((Mechanism) transport).target_requires();
		}
	}

	public CompoundSecMechImpl(ORB orb, CompoundSecMech mech)
	{
		_orb = orb;
		_transport = orb.getEntityRegistry().getComponentFactory(mech.transport_mech.tag).create(
				new com.mivotro.vbroker.IOP.TaggedComponent(mech.transport_mech.tag,
						mech.transport_mech.component_data));
		_as = new ASMechImpl(mech.as_context_mech);
		_sas = new SASMechImpl(mech.sas_context_mech);
		_supports = (short) (_as.target_supports() | _sas.target_supports());
		if (_transport instanceof Mechanism)
			_supports |= ((Mechanism) _transport).target_supports();
		_requires = mech.target_requires;
	}

	public short target_supports()
	{
		return _supports;
	}

	public short target_requires()
	{
		return _requires;
	}

	public void target_requires(short value)
	{
		_requires = value;
	}

	public ComponentValue transport_mech()
	{
		return _transport;
	}

	public ASMechValue as_mech()
	{
		return _as;
	}

	public SASMechValue sas_mech()
	{
		return _sas;
	}

	public CompoundSecMech toContext()
	{
		com.mivotro.vbroker.IOP.TaggedComponent tc = _transport.toTaggedComponent();
		return new CompoundSecMech(_requires, new org.omg.IOP.TaggedComponent(tc.tag, tc.component_data),
				_as.toContext(), _sas.toContext());
	}

	public String prettyPrint()
	{
		StringWriter w = new StringWriter();
		PrintWriter out = new PrintWriter(w);
		out.println("CompoundSecMech {");
		out.println("target_supports = 0x" + Integer.toHexString(_supports & 0xffff)
				+ ", target_requires = 0x" + Integer.toHexString(_requires & 0xffff));
		out.print("transport_mech = " + _transport.prettyPrint());
		out.println("as_context_mech { supports = 0x" + Integer.toHexString(_as.target_supports() & 0xffff)
				+ ", requires = 0x" + Integer.toHexString(_as.target_requires() & 0xffff)
				+ ", mech = " + (_as instanceof ASMechImpl ? ((ASMechImpl) _as).getMechOID() : null) + " }");
		out.println("sas_context_mech { supports = 0x" + Integer.toHexString(_sas.target_supports() & 0xffff)
				+ ", requires = 0x" + Integer.toHexString(_sas.target_requires() & 0xffff)
				+ ", identity types = 0x" + Integer.toHexString(_sas.supported_identity_types()) + " }");
		out.println("}");
		out.flush();
		return w.toString();
	}
}
