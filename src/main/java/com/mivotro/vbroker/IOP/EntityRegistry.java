/*
 * The ORB's table of profile and component factories by tag. A tag nobody registered gets a
 * factory that keeps the raw profile or component.
 */
package com.mivotro.vbroker.IOP;

import java.util.Hashtable;

public class EntityRegistry {
    private Hashtable _profileFactories = new Hashtable();
    private Hashtable _componentFactories = new Hashtable();

    private static final ProfileValueFactory _unknownProfileFactory = new ProfileValueFactory() {
        public ProfileValue create(TaggedProfile profile) {
            return new UnknownProfileImpl(profile);
        }
    };

    private static final ComponentValueFactory _unknownComponentFactory = new ComponentValueFactory() {
        public ComponentValue create(TaggedComponent component) {
            return new UnknownComponentImpl(component);
        }
    };

    public void registerProfileFactory(int tag, ProfileValueFactory factory) {
        _profileFactories.put(new Integer(tag), factory);
    }

    public void registerComponentFactory(int tag, ComponentValueFactory factory) {
        _componentFactories.put(new Integer(tag), factory);
    }

    public ProfileValueFactory getProfileFactory(int tag) {
        ProfileValueFactory factory = (ProfileValueFactory) _profileFactories.get(new Integer(tag));
        return factory != null ? factory : _unknownProfileFactory;
    }

    public ComponentValueFactory getComponentFactory(int tag) {
        ComponentValueFactory factory = (ComponentValueFactory) _componentFactories.get(new Integer(tag));
        return factory != null ? factory : _unknownComponentFactory;
    }

    /**
     * The values of tagged components, each made by the factory of its tag.
     */
    public ComponentValue[] createComponents(TaggedComponent[] components) {
        ComponentValue[] values = new ComponentValue[components.length];
        for (int i = 0; i < components.length; i++)
            values[i] = getComponentFactory(components[i].tag).create(components[i]);
        return values;
    }
}
