package com.mivotro.vbroker.activationImpl;

import com.mivotro.vbroker.Activation.InvalidPath;
import com.mivotro.vbroker.Activation.OAD;
import com.mivotro.vbroker.extension.CreationImplDef;

public interface ForwarderFactory extends org.omg.CORBA.portable.IDLEntity
{
    /**
       * Get the destroy_on_removal attribute
       * @return the current value of the destroy_on_removal attribute
       **/
    boolean destroy_on_removal();

    /**
       * Set the value for the destroy_on_removal attribute
       **/
    void destroy_on_removal(final boolean newDestroyOnRemoval);

    /**
       * Get the OAD.
       * @return the oad for this object.
       **/
    OAD oad();

    int timeout();

    /**
       * Return the next object id for the object
       * @return object id
       **/
    int nextUID();

    /**
       * Create a forwarder.
       * @param poaCreationDef POA creation information needed to create a Forwarder
       * @return Forwarder Newly created forwarder
       **/
    Forwarder createForwarder(final CreationImplDef poaCreationDef) throws InvalidPath;
}
