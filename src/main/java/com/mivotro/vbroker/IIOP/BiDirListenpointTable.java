/*
 * The client engines by transport, for connections that requests may also come back on.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import java.util.Hashtable;

public class BiDirListenpointTable {
    private Hashtable _engines = new Hashtable();

    public void clientEngine(String transport, ClientEngine engine, ClientConnectionManager manager) {
        _engines.put(transport, engine);
    }
}
