/*
 * Server request interceptor that spreads GIOP 1.2 requests across gatekeepers by asking a shared
 * LoadBalanceWrapper for the next target on each request. When that target is another gatekeeper,
 * the incoming profile or IOR is decoded with the IIOP profile factory, the proxy IOR inside its
 * firewall component is overwritten with that gatekeeper's IOR, and a ForwardRequestException
 * redirects the client to the rewritten reference. When the wrapper returns this gatekeeper, or no
 * proxy mechanism is found, preinvoke returns normally and the request is served locally.
 */
package com.mivotro.vbroker.gatekeeper.ext;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.IORAddressingInfo;
import com.mivotro.vbroker.GIOP.RequestMessage;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValueFactory;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.ForwardRequestException;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptor;
import com.mivotro.vbroker.orb.ORB;

import java.util.ArrayList;

import org.omg.CORBA.Environment;
import org.omg.CORBA.MARSHAL;
import org.omg.Firewall.ComponentValue;
import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.MechanismValue;
import org.omg.Firewall.ProxyMechanismValue;

public class LoadBalanceInterceptor implements ServerRequestInterceptor {
  private ORB _orb;
  /**
   * Rotation source; each call to next() here holds the wrapper's monitor so concurrent requests
   * don't interleave their calls.
   */
  private LoadBalanceWrapper _wrapper;
  private ProfileValueFactory _factory;
  /**
   * Trace threshold: every log line in this class is written only when it is 6 or above.
   */
  private int _logLevel;

  /**
   * The profile factory is looked up once here and reused to decode every incoming IIOP profile.
   */
  LoadBalanceInterceptor(LoadBalanceWrapper wrapper, ORB orb, int logLevel) {
    _orb = orb;
    _logLevel = logLevel;
    _wrapper = wrapper;
    _factory = _orb.getEntityRegistry().getProfileFactory(0); // IIOP profile factory
  }
  
  public void preinvoke(org.omg.CORBA.Object servant, String operation,
                        ServiceContext[] serviceContexts,
                        InputStream stream,
                        Closure closure)  throws ForwardRequestException {

    // Expects a GIOP input stream whose message is a RequestMessage; anything else fails these
    // casts.
    RequestMessage msg = (RequestMessage)((com.mivotro.vbroker.GIOP.InputStream)stream).message();
    if (_logLevel >= 6) {
      _orb.logger().info("", "Load balance server request interceptor intercepting RequestMessage: " + msg);
    }

    // Only version 0x0102 is inspected for a target addressing union; any other version falls
    // through without balancing.
    switch (msg.version()) {
      case 0x0102:  // GIOP 1.2
        switch (msg.target()._discriminator()) {
          // An object key alone has no profile or firewall component to rewrite, so nothing is
          // forwarded.
          case 0: // key addressing
            break;
          case 1: // profile addressing
            // A lone profile carries no type id, so the forwarded IOR gets an empty one and holds
            // just this profile.
            distribute( "", msg.target().profile());
            break;
          case 2: // reference addressing
            distribute( msg.target().ior());
            break;
          default:
            throw new MARSHAL("Invalid addressing mode");
        }
    }
  }

  /**
   * Rewrites the decoded profile in place and forwards only when replace_proxy_with_next_proxy
   * reports a change.
   */
  void distribute( String type_id, TaggedProfile tprof) throws ForwardRequestException{
    if (tprof.tag != 0) // not IIOP profile
      return;

    ProfileBodyValue iiopprof = (ProfileBodyValue) _factory.create(tprof);
    if (_logLevel >= 6) {
      _orb.logger().info("", "Load balancing is handled using ForwardRequest\n" +
                         "Incoming request is using profile: " + iiopprof);
    }

    if (replace_proxy_with_next_proxy(iiopprof)) {
      IORValueImpl new_ior = new IORValueImpl(type_id, new ProfileBodyValue[] {iiopprof});
      if (_logLevel >= 6) {
        _orb.logger().info("", "Proxy IOR in the firewall component replaced, the profile now becomes: \n" +
                          iiopprof + "\n" +
                          "Throwing ForwardRequest with IOR containing the profile");
      }
      throw new ForwardRequestException(false, _orb.iorToObject(new_ior));
    }
  }

  // returns true if iior is replaced.
  // return false if use gatekeeper itself on this round.
  private boolean replace_proxy_with_next_proxy(ProfileBodyValue iiopprof) {
    // The rotation advances even when the result goes unused, for example when the profile has no
    // firewall component.
    GIOPProxy slave = null;
    synchronized(_wrapper) {
      slave = _wrapper.next();
    }

    // Reference comparison with the sentinel; any other value is treated as a remote gatekeeper to
    // forward to.
    if (slave == LoadBalanceManager.THIS_GATEKEEPER) {
      if (_logLevel >= 6) {
        _orb.logger().info("", "Doing the job itself this time, no IOR replacement, no ForwardRequest");
      }
      return false;
    }

    IORValue slave_ior = _orb.objectToIor(slave);
    if (_logLevel >= 6) {
      _orb.logger().info("", "Replacing proxy IOR in the fw component with slave ior for this round: " + slave_ior);
    }

    boolean replaced = false;
    // Every standard proxy mechanism in every firewall component is rewritten, so a profile
    // listing two gets the slave IOR in both.
    for (int i = 0; i < iiopprof.components.length; i++) { // for each component
      if (iiopprof.components[i].tag() == 23) {   // if it is a firewall component, replace the IOR with the one from load balance wrapper
        MechanismValue[] mech = ((ComponentValue)iiopprof.components[i]).mechanisms;
        for (int j = 0; j < mech.length; j++) { // for each mechanism
          if (mech[j].tag() == 0) { // use the standard proxy mechanism
            ((ProxyMechanismValue)mech[j]).ior = slave_ior; // replace with slave gatekeeper
            replaced = true;
          }
        }
      }
    }
    return replaced;
  }

  /**
   * Unlike the profile variant, this walks the whole IOR but writes the slave IOR into only the
   * first tag-0 mechanism found.
   */
  void distribute(IORAddressingInfo ior) throws ForwardRequestException {
    GIOPProxy slave = null;
    synchronized(_wrapper) {
      slave = _wrapper.next();
    }

    if (slave == LoadBalanceManager.THIS_GATEKEEPER) {
      if (_logLevel >= 6) {
        _orb.logger().info("", "Reference AddrMode : Doing the job itself this time, no IOR replacement, no ForwardRequest");
      }
      return;
    }

    TaggedProfile[] profiles = ior.ior.profiles;
    if (_logLevel >= 6) {
      _orb.logger().info("", "Reference AddrMode : Load balancing is handled using ForwardRequest\n" +
                         "Incoming request is using IOR: " + ior.ior);
    }
    IORValue slave_ior = _orb.objectToIor(slave);
    if (_logLevel >= 6) {
      _orb.logger().info("", "Reference AddrMode : Replacing proxy IOR in the fw component with slave ior for this round: " + slave_ior);
    }
    boolean replaced = false;
    // Only IIOP profiles go into the forwarded IOR. For profiles [IIOP with firewall, tag 1,
    // IIOP], the new IOR holds the two IIOP profiles, the first rewritten and the second
    // untouched.
    ArrayList newProfiles = new ArrayList();
    for (int i = 0; i < profiles.length; i++) { // for each profile
      TaggedProfile profile = profiles[i];
      if (profile.tag == 0) { // only handle IIOP profile
        ProfileBodyValue iiopprof = (ProfileBodyValue)_factory.create(profile);
        newProfiles.add(iiopprof);
        // After a replacement, later profiles are still kept but not searched; break leaves the
        // mechanism loop and the !replaced test ends the component loop.
        if (!replaced) {
          for (int j = 0; j < iiopprof.components.length && !replaced; j++) { // for each component
            if (iiopprof.components[j].tag() == 23) { // if it is a firewall component, replace the IOR with the one from load balance wrapper
              MechanismValue[] mech = ((ComponentValue)iiopprof.components[j]).mechanisms;
              for (int k = 0; k < mech.length; k++) { // for each mechanism
                if (mech[k].tag() == 0) { // use the standard proxy mechanism
                  ((ProxyMechanismValue)mech[k]).ior = slave_ior;
                  replaced = true;
                  break;
                }
              }
            }
          }
        }
      }
    }
    ProfileBodyValue[] outPutProfiles = (ProfileBodyValue[]) newProfiles.toArray(new ProfileBodyValue[newProfiles.size()]);
    // Without a replacement nothing is forwarded, although the wrapper has already advanced.
    if (!replaced) { // no load balancing
      return;
    }
    IORValueImpl new_ior = new IORValueImpl(ior.ior.type_id, outPutProfiles);
    if (_logLevel >= 6) {
      _orb.logger().info("", "Reference AddrMode : Proxy IOR in the firewall component replaced, the IOR now becomes: \n" 
                         + new_ior + "\n" + "Throwing ForwardRequest with this IOR ");
    }
    throw new ForwardRequestException(false, _orb.iorToObject(new_ior));
  }

    
  /**
   * Nothing is done after the servant runs; this hook and the two below are empty.
   */
  public void postinvoke_premarshal(org.omg.CORBA.Object servant,
                                    ServiceContextListHolder responseSCL,
                                    Environment environment, Closure closure) {
  }

  public void postinvoke_postmarshal(org.omg.CORBA.Object servant,
                                     OutputStream stream, Closure closure) {
  }

  public void exception_occurred(org.omg.CORBA.Object servant,
                                 Environment environment,  Closure closure) {
  }
}
