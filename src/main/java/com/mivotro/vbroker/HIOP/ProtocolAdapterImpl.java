/*
 * One accepted HTTP connection of the HIOP listener. Each HTTP request on it is served in turn:
 * an application/x-hiop body holds GIOP messages, which go through the IIOP server adapter (the
 * POA, interceptors and servant) and whose replies go back as the HTTP response body; any other
 * request goes to the servlet its path names in the HttpResourceManager (the "orb" servlet when
 * the path names none). The requests are served on the reading thread, so readMessage returns
 * only when the connection ends.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.Message;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;
import com.mivotro.vbroker.orb.ThreadLocal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.omg.CORBA.COMM_FAILURE;

public class ProtocolAdapterImpl implements ProtocolAdapter {
    private ORB _orb;
    private Connection _connection;
    private HttpResourceManager _resMgr;
    private ServerEngine _engine;
    private long _lastUsed = System.currentTimeMillis();

    public ProtocolAdapterImpl(ORB orb, TcpConnectionInfo info, HttpResourceManager resMgr, ServerEngine engine) {
        _orb = orb;
        _connection = (Connection) info;
        _resMgr = resMgr;
        _engine = engine;
    }

    public Message readMessage(ThreadLocal currentThread) {
        try {
            while (serve())
                _lastUsed = System.currentTimeMillis();
        } catch (COMM_FAILURE e) {
            // the peer closed the connection
        }
        return null;
    }

    /**
     * Serves one HTTP request; false when the connection ended before a request line.
     */
    private boolean serve() {
        String line = readLine();
        if (line == null)
            return false;
        Hashtable headers = new Hashtable();
        for (String header = readLine(); header != null && header.length() > 0; header = readLine()) {
            int colon = header.indexOf(':');
            if (colon > 0)
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
        }
        String length = (String) headers.get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        if (body.length > 0)
            _connection.read(false, false, body, 0, body.length, 0);
        String type = (String) headers.get("content-type");
        String[] parts = line.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        if (path.indexOf('?') >= 0)
            path = path.substring(0, path.indexOf('?'));

        if (type != null && type.startsWith(HttpResourceManager.MIME_HIOP)) {
            respond("200 OK", HttpResourceManager.MIME_HIOP, tunnel(body));
            return true;
        }
        Response response = new Response();
        try {
            Servlet servlet = _resMgr.getServlet(path);
            if (servlet == null) {
                respond("404 Not Found", "text/plain", new byte[0]);
                return true;
            }
            servlet.service(new Request(type, body), response);
        } catch (Exception e) {
            _resMgr.log(e, path);
            respond("500 Internal Server Error", "text/plain", new byte[0]);
            return true;
        }
        respond("200 OK", response.type, response.out.toByteArray());
        return true;
    }

    /**
     * Runs the GIOP messages of a request body through the IIOP server adapter; returns the replies.
     */
    private byte[] tunnel(byte[] body) {
        BodyConnection connection = new BodyConnection(body);
        ServerProtocolAdapter adapter = new ServerProtocolAdapter(_orb, connection, null);
        while (connection.in.available() > 0) {
            Message message = adapter.readMessage(null);
            if (message == null)
                break;
            adapter.dispatchMessage(message, null);
        }
        return connection.out.toByteArray();
    }

    private void respond(String status, String type, byte[] body) {
        StringBuffer head = new StringBuffer("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        byte[] bytes = head.toString().getBytes();
        _connection.write(false, true, bytes, 0, bytes.length, 0);
        _connection.write(false, true, body, 0, body.length, 0);
        _connection.flush();
    }

    private String readLine() {
        StringBuffer line = new StringBuffer();
        byte[] b = new byte[1];
        while (true) {
            try {
                _connection.read(false, false, b, 0, 1, 0);
            } catch (COMM_FAILURE e) {
                if (line.length() == 0)
                    return null;
                throw e;
            }
            if (b[0] == '\n')
                break;
            if (b[0] != '\r')
                line.append((char) (b[0] & 0xff));
        }
        return line.toString();
    }

    /**
     * The GIOP bytes of one request body in, the replies out.
     */
    static class BodyConnection implements Connection {
        ByteArrayInputStream in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        BodyConnection(byte[] body) {
            in = new ByteArrayInputStream(body);
        }

        public void read(boolean header, boolean response, byte[] b, int offset, int length, long timeout) {
            if (in.available() < length)
                throw new COMM_FAILURE("End of HIOP request body");
            in.read(b, offset, length);
        }

        public void write(boolean splittable, boolean reliable, byte[] b, int offset, int length, long timeout) {
            out.write(b, offset, length);
        }

        public void flush() {
        }

        public void close() {
        }

        public boolean isDataAvailable() {
            return in.available() > 0;
        }

        public boolean isConnected() {
            return true;
        }

        public ProfileValue getPeerProfile() {
            return null;
        }
    }

    static class Request implements ServletRequest {
        String type;
        byte[] body;

        Request(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getContentLength() {
            return body.length;
        }

        public String getContentType() {
            return type;
        }

        public ServletInputStream getInputStream() {
            final ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                public int read() {
                    return in.read();
                }
            };
        }
    }

    static class Response implements ServletResponse {
        String type = "text/plain";
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        public void setContentLength(int length) {
        }

        public void setContentType(String type) {
            this.type = type;
        }

        public ServletOutputStream getOutputStream() {
            return new ServletOutputStream() {
                public void write(int b) {
                    out.write(b);
                }
            };
        }
    }

    public void reject() {
    }

    public void dispatchOnMainThread() {
    }

    public void setWorkAvailable(boolean taken, Message msg, ThreadLocal currentThread) {
    }

    public boolean isWorkAvailable() {
        return false;
    }

    public void dispatchMessage(Message msg, ThreadLocal currentThread) {
    }

    public Connection getConnection() {
        return _connection;
    }

    public boolean close() {
        _connection.close();
        return true;
    }

    public long lastUsed() {
        return _lastUsed;
    }

    public boolean inUse() {
        return false;
    }
}
