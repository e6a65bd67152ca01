/*
 * Tracks, for each thread, the security identities of the request being handled: the authenticated
 * peer, a stack of callers and a stack of asserted identities, all kept in ThreadLocals. The
 * constructor registers this object and a shared facade as ORB initial references. The facade's
 * setPeer, pushCaller and popCaller fill the peer and caller slots, while assert_ and assert__2
 * push assertions. getCallerSubject resolves caller, then peer, then anonymous. The facade's
 * getInvocationSubject puts assertions first and has no anonymous fallback. The facade can also
 * record the assertion depth and later trim the stack back to it.
 */
package com.borland.security.core;

import com.borland.security.Current;
import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.Privileges;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.Principal;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.net.ssl.SSLSession;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

public class CurrentImpl extends LocalObject implements Current {

        /**
         * The peer Subject for the current thread. It is null until the facade's setPeer is called
         * on that thread.
         */
        private ThreadLocal             _peer = new ThreadLocal();

        /**
         * Each thread lazily gets its own list, so _caller() never returns null. The end of the
         * list is the top of the stack.
         */
        private ThreadLocal             _caller = new ThreadLocal() {
                public Object initialValue() {
                     return new LinkedList();
                }
        };

        /**
         * A per-thread assertion stack, built the same way as the caller stack, with the top at
         * the end of the list.
         */
        private ThreadLocal             _assertions = new ThreadLocal() {
                public Object initialValue() {
                      return new LinkedList();
				}
        };

		private int             _logLevel = 4;
		private SimpleLogger    _logger = null;

        /**
         * Created during field initialization, before the constructor body runs, so it is ready to
         * be registered there.
         */
        private com.borland.security.shared.Current _sharedCurrent = new SharedCurrentImpl();

        private SecurityServiceProvider     _secProvider;
        private ContextImpl                 _context;
        private ORB                         _orb;

        /**
         * Registers both objects under separate initial references. Any InvalidName becomes
         * INITIALIZE.
         */
        public CurrentImpl(ContextImpl context, ORBInitInfo info, SecurityServiceProvider sec) {
         try {
                PropertyManager pmgr = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
				_logger = (SimpleLogger) info.resolve_initial_references("VBLogger");
				String logLev = pmgr.getString("vbroker.security.logLevel", "WARNING");
				_logLevel = LogUtil.StringToNumber(logLev);
                _secProvider = sec;
                _context = context;
                _orb = (ORB) ((ORBInitInfoExt)info).orb();
                info.register_initial_reference("VBSecurityCurrent", this);
                info.register_initial_reference("VBSharedSecurityCurrent", _sharedCurrent);

         } catch (InvalidName ex) {
               throw new INITIALIZE("Could not initialize");
         }
        }

        private LinkedList _assertions() {
                return (LinkedList)_assertions.get();
        }

        private Subject _peer() {
                return (Subject)_peer.get();
        }

        private LinkedList _caller() {
                return (LinkedList)_caller.get();
        }

		public Principal getPeerPrincipal(){
                return _secProvider.getIdentityServicesProvider().getPrincipal(getPeerSubject());
        }

        /**
         * Assertions are ignored here. For example, a caller stack [A, B] gives B. An empty stack
         * with peer P gives P. With neither, the provider's anonymous subject is returned, so the
         * result comes from the provider rather than being null by default.
         */
        public Subject getCallerSubject() {
                Subject sub = null;
                LinkedList ll = _caller();
                if(!ll.isEmpty()) {
                  sub = (Subject)ll.getLast();
                }
                else if (_peer() != null) {
                  sub = _peer();
                }
                else {
                  sub = _secProvider.getIdentityServicesProvider().getAnonymous();
                }

                return sub;
        }

        public void asserting(Principal p) {
            assert_(p);
        }

        public Subject getPeerSubject() {
                return _peer();
        }

        public Principal getCallerPrincipal(){
               return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(getCallerSubject());
        }

        /**
         * Rejects null with BAD_PARAM, then pushes onto the calling thread's assertion stack only.
         */
        public void assert__2(Subject sub) {
                if(sub == null) throw new BAD_PARAM("Cannot assert null");
                _assertions().addLast(sub);
        }

        /**
         * The wrapped principal is turned back into its Subject. A null result, or an
         * IllegalArgumentException from the provider, is reported as BAD_OPERATION.
         */
        public void assert_(Principal p) {
                Subject sub = null;
                try {
                  sub = _secProvider.getIdentityServicesProvider().getSubjectFromWrappedPrincipal(p);
                  if(sub == null) throw new BAD_OPERATION("Invalid principal");
                  assert__2(sub);
                } catch (IllegalArgumentException iae) {
                  throw new BAD_OPERATION(iae.getMessage());
                }
        }

        /**
         * Pops the most recent assertion. On an empty stack, LinkedList.removeLast throws
         * NoSuchElementException.
         */
        public void clearAssertion(){
                _assertions().removeLast();
        }

        /**
         * Server-side counterpart of the context's getPeerSession. It uses the connection of the
         * request the current thread is serving.
         */
        public SSLSession getPeerSession() {
            Connection con  = ServerThreadInfo.instance(_orb).getConnection();
            if(con == null) throw new BAD_OPERATION("The connection has not been established yet.");
            if(!(con instanceof SSLConnection)) throw new BAD_OPERATION("Current only valid in an SSL Connection");
            return ((SSLConnection)con).getPeerSession();
        }

        private class SharedCurrentImpl extends LocalObject implements com.borland.security.shared.Current {

                /**
                 * Reads the context's handler field directly, so it reflects the latest
                 * setCallbackHandler call on the context.
                 */
                public CallbackHandler getCallbackHandler() {
                        return CurrentImpl.this._context._handler;
                }


                public Principal getPeerPrincipal(){
                      return CurrentImpl.this.getPeerPrincipal();
                }

                public Principal getCallerPrincipal(){
                    return CurrentImpl.this.getCallerPrincipal();
                }

                public Subject getPeerSubject() {
                      return CurrentImpl.this.getPeerSubject();
                }

                public Subject getCallerSubject() {
                      return CurrentImpl.this.getCallerSubject();
                }

                public void asserting(Principal p) {
						assert_(p);
				}

                public void assert__2(Subject sub) {
                      CurrentImpl.this.assert__2(sub);
                }

                public void assert_(Principal p) {
                      CurrentImpl.this.assert_(p);
                }

                public void clearAssertion() {
                      CurrentImpl.this.clearAssertion();
                }

                public void setPeer(Subject sub) {
                      CurrentImpl.this._peer.set(sub);
                }

                /**
                 * There is no null check here, unlike assert__2. A null pushed here, for example
                 * from an unknown principal in pushCallerPrincipal, is what getCallerSubject
                 * returns while it is on top.
                 */
                public void pushCaller(Subject sub) {
                      CurrentImpl.this._caller().addLast(sub);
                }

                public void pushCallerPrincipal(Principal p) {
                      pushCaller(CurrentImpl.this._secProvider.getIdentityServicesProvider().getSubjectFromWrappedPrincipal(p));
                }

                /**
                 * Returns null on an empty stack instead of throwing, so an unmatched pop does no
                 * harm.
                 */
                public Subject popCaller() {
                     if(CurrentImpl.this._caller().isEmpty()) return null;
                     return (Subject)CurrentImpl.this._caller().removeLast();
                }

                /**
                 * Precedence is last assertion, then last caller, then peer. For example, with
                 * assertions [X], callers [A] and peer P the result is X. If all three are empty
                 * the result is null.
                 */
                public Subject getInvocationSubject() {
                      Subject sub = null;
                      LinkedList ll = CurrentImpl.this._assertions();
                      if(!ll.isEmpty()) {
                              sub = (Subject)ll.getLast();
                      }
                      else if (!CurrentImpl.this._caller().isEmpty()) {
                              sub = (Subject)CurrentImpl.this._caller().getLast();
                      }
                      else if (CurrentImpl.this._peer() != null) {
                              sub = CurrentImpl.this._peer();
                      }

                      return sub;
                }

                public SSLSession getPeerSession()
                {
                     return CurrentImpl.this.getPeerSession();
                }

                /**
                 * An opaque token holding the assertion stack depth at the time of marking. Only
                 * code here can read it.
                 */
                private class handle {
                      private int _x;
                      private handle(int x){
                          _x = x;
                      }
                }

                public Object markAssertionStack() {
                    return new handle(CurrentImpl.this._assertions().size());
                }

                /**
                 * With a mark of 2 and a current depth of 5, the iterator starts at index 2 and
                 * removes the entries at indices 2 through 4, leaving depth 2. A mark above the
                 * current depth throws EmptyStackException, an equal depth returns at once, and a
                 * non-handle object throws IllegalArgumentException.
                 */
                public void clearAssertionsToMark(Object handle) {
                    if(!(handle instanceof handle)) throw new IllegalArgumentException("Invalid handle");
                    if((((handle)handle)._x) > CurrentImpl.this._assertions().size()) throw new EmptyStackException();
                    if((((handle)handle)._x) == CurrentImpl.this._assertions().size())
                       return;

                    for(ListIterator lit = CurrentImpl.this._assertions().listIterator(((handle)handle)._x); lit.hasNext();) {
                        lit.next();
                        lit.remove();
                    }
                }

                public SecurityServiceProvider getProvider() {
                    return CurrentImpl.this._secProvider;
                }

                public Principal getAnonymous() {
                    Subject sub = getAnonymousSubject();
                    return CurrentImpl.this._secProvider.getIdentityServicesProvider().getWrappedPrincipal(sub);
                }

                public Subject getAnonymousSubject() {
                      return CurrentImpl.this._secProvider.getIdentityServicesProvider().getAnonymous();
                }

                public Privileges getPrivileges(Subject sub) {
                   return CurrentImpl.this._secProvider.getIdentityServicesProvider().getPrivileges(sub);
                }
        }

}
