/*
 * Client stub of ObjLocation::Agent. It sends the agent locations, instance and trigger
 * operations; the others throw NO_IMPLEMENT.
 */
package com.mivotro.vbroker.ObjLocation;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ObjectSeqHelper;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _AgentStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Agent {
    private static String[] __ids = { AgentHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    /**
     * Sends operation with its arguments (a repository id, or a trigger and its handler, when not
     * null) and answers the reply's stream, which the caller releases; Fail comes back as thrown.
     */
    private InputStream call(String operation, TriggerDesc desc, TriggerHandler handler, String repository_id) throws Fail, RemarshalException {
        InputStream in = null;
        try {
            OutputStream out = _request(operation, true);
            if (repository_id != null)
                out.write_string(repository_id);
            if (desc != null) {
                TriggerDescHelper.write(out, desc);
                TriggerHandlerHelper.write(out, handler);
            }
            return _invoke(out);
        } catch (ApplicationException e) {
            in = e.getInputStream();
            try {
                if (FailHelper.id().equals(e.getId()))
                    throw FailHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } finally {
                _releaseReply(in);
            }
        }
    }

    public String[] all_agent_locations() throws Fail {
        while (true) {
            InputStream in = null;
            try {
                in = call("all_agent_locations", null, null, null);
                return StringSequenceHelper.read(in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public org.omg.CORBA.Object[] all_instances(String repository_id) throws Fail {
        while (true) {
            InputStream in = null;
            try {
                in = call("all_instances", null, null, repository_id);
                return ObjectSeqHelper.read(in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void reg_trigger(TriggerDesc desc, TriggerHandler handler) throws Fail {
        trigger("reg_trigger", desc, handler);
    }

    public void unreg_trigger(TriggerDesc desc, TriggerHandler handler) throws Fail {
        trigger("unreg_trigger", desc, handler);
    }

    private void trigger(String operation, TriggerDesc desc, TriggerHandler handler) throws Fail {
        while (true) {
            InputStream in = null;
            try {
                in = call(operation, desc, handler, null);
                return;
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public boolean willRefreshOADs() {
        throw new NO_IMPLEMENT();
    }

    public void willRefreshOADs(boolean newVal) {
        throw new NO_IMPLEMENT();
    }

    public String[] all_repository_ids() throws Fail {
        throw new NO_IMPLEMENT();
    }

    public Desc[] all_replica_descs(String repository_id, String location) throws Fail {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Object[] all_replica(String repository_id, String location) throws Fail {
        throw new NO_IMPLEMENT();
    }

    public Desc[] all_instances_descs(String repository_id) throws Fail {
        throw new NO_IMPLEMENT();
    }

    public Desc[][] all_available_descs() throws Fail {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Object[][] all_available() throws Fail {
        throw new NO_IMPLEMENT();
    }
}
