package com.mivotro.vbroker.orb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;

class ORBInitializerTest {
    static final int POLICY_TYPE = 0x4d490001;
    static final Vector calls = new Vector();

    static class DemoPolicy extends LocalObject implements Policy {
        final int value;

        DemoPolicy(int value) {
            this.value = value;
        }

        public int policy_type() {
            return POLICY_TYPE;
        }

        public Policy copy() {
            return new DemoPolicy(value);
        }

        public void destroy() {
        }
    }

    static class Factory extends LocalObject implements PolicyFactory {
        public Policy create_policy(int type, Any value) {
            return new DemoPolicy(value.extract_long());
        }
    }

    static class IORStep extends LocalObject implements IORInterceptor {
        final String name;

        IORStep(String name) {
            this.name = name;
        }

        public void establish_components(IORInfo info) {
            calls.add("establish_components " + name);
        }

        public String name() {
            return name;
        }

        public void destroy() {
        }
    }

    public static class Initializer extends LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
            calls.add("pre_init " + Arrays.asList(info.arguments()));
            try {
                info.register_initial_reference("DemoService", new DemoPolicy(0));
            } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName e) {
                throw new RuntimeException(e);
            }
            info.register_policy_factory(POLICY_TYPE, new Factory());
            try {
                info.add_ior_interceptor(new IORStep("demo"));
                info.add_ior_interceptor(new IORStep("demo"));
            } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
                calls.add("duplicate " + e.name);
            }
        }

        public void post_init(ORBInitInfo info) {
            ORB orb = (ORB) ((ORBInitInfoExt) info).orb();
            calls.add("post_init " + orb.getPropertyManager().getString("demo.setting"));
            ((ServiceResolverInterceptorManager) orb.interceptorManager().get_manager("ServiceResolver"))
                .add("Resolved", name -> new DemoPolicy(1));
            try {
                calls.add("resolved " + info.resolve_initial_references("DemoService").getClass().getSimpleName());
            } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class Service implements ServiceLoader {
        public void init(org.omg.CORBA.ORB orb) {
            calls.add("service " + ((ORB) orb).getPropertyManager().getString("demo.setting"));
        }
    }

    @Test
    void initializerRegistersAReferenceAndAPolicyFactory() throws Exception {
        calls.clear();
        Properties props = new Properties();
        props.put("org.omg.PortableInterceptor.ORBInitializerClass." + Initializer.class.getName(), "");
        props.put("demo.setting", "set");
        ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[] { "-a" }, props);

        assertEquals(Arrays.asList("pre_init [-a]", "duplicate demo", "post_init set", "resolved DemoPolicy"), calls);
        assertEquals(1, ((DemoPolicy) orb.resolve_initial_references("Resolved")).value);
        ((IORCreationInterceptorManagerExt) orb.interceptorManager().get_manager("IORCreation")).getPIChain().establish_components(null);
        assertEquals("establish_components demo", calls.lastElement());
        Any value = orb.create_any();
        value.insert_long(7);
        Policy policy = orb.create_policy(POLICY_TYPE, value);
        assertEquals(7, ((DemoPolicy) policy).value);
        PolicyError e = assertThrows(PolicyError.class, () -> orb.create_policy(POLICY_TYPE + 1, value));
        assertEquals(org.omg.CORBA.BAD_POLICY_TYPE.value, e.reason);
    }

    @Test
    void startUpTakesPropertiesLoadsServicesAndSkipsMissingOnes() throws Exception {
        calls.clear();
        Properties props = new Properties();
        props.put("vbroker.orb.dynamicLibs", "no.such.Init," + Service.class.getName() + ",");
        props.put("demo.setting", "from props");
        props.put("vbroker.orb.logLevel", "err");
        ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[] { "-ORBInitRef", "Demo=corbaloc::127.0.0.1:1/demo" }, props);

        assertEquals(Arrays.asList("service from props"), calls);
        assertEquals(3, orb.logLevel);
        assertSame(orb.logger(), orb.resolve_initial_references("VBLogger"));
        assertSame(orb.getPropertyManager(), orb.resolve_initial_references("VBPropertyManager"));
        assertEquals(System.getProperty("java.version"), orb.getPropertyManager().getString("java.version"));
        org.omg.CORBA.Object demo = orb.resolve_initial_references("Demo");
        assertArrayEquals("demo".getBytes(), ((com.mivotro.vbroker.IIOP.ProfileBodyValue) ((ObjectImpl) demo)._ior_value().profiles[0]).object_key.toOctetSequence());
        assertThrows(org.omg.CORBA.ORBPackage.InvalidName.class, () -> orb.resolve_initial_references("Nothing"));
    }
}
