// Stand-in for the registration server (license.acme.example/srs5/Registrar6) that
// srs.v6.client.RegistrationClient posts to, and for http://license.example that
// lm.wizard.TextWizard probes. It listens on 127.0.0.1 only; clients reach it as their
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). A GET is answered
// with 200. A POST "sec5=<request>" is read with the project's RegistrationCodec and
// always refused, as it knows no serial number: error 11 (invalid serial number) at the
// first serial of a request it can read, 16 (required data missing) for one without a
// serial, 1 for one it cannot read, in the "sec5=" reply RegistrationClient parses.
// It keeps the requests.
package standin;

import com.borland.sanctuary.srs.v6.common.RegistrationCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class RegistrationServer implements HttpHandler {

	private HttpServer server;
	/** the requests read, as Properties of their name=value lines */
	public final List requests = Collections.synchronizedList(new ArrayList());

	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		if ("POST".equals(ex.getRequestMethod())) {
			String body = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
			Properties request = null;
			if (body.startsWith("sec5="))
				request = decode(body.substring(5).trim());
			Properties answer = new Properties();
			answer.setProperty("formatver", "Durango");
			if (request != null) {
				requests.add(request);
				if (request.getProperty("serialnumber(0)") != null) {
					answer.setProperty("error", "11");
					answer.setProperty("erridx", "0");
				} else {
					answer.setProperty("error", "16");
				}
				answer.setProperty("message", "Registration refused by the stand-in server.");
			} else {
				answer.setProperty("error", "1");
				answer.setProperty("message", "Request not readable.");
			}
			answer.setProperty("slipcount", "0");
			reply = ("sec5=" + encode(answer) + "\n").getBytes("ISO-8859-1");
		} else {
			reply = "registration server stand-in\n".getBytes("ISO-8859-1");
		}
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Properties decode(String encoded) {
		try {
			String text = RegistrationCodec.decode(encoded);
			byte[] data = new byte[text.length()];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) text.charAt(i);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int crc = in.readInt();
			byte[] msg = new byte[in.readInt()];
			in.readFully(msg);
			if (RegistrationCodec.checksum(msg) != crc)
				return null;
			Properties p = new Properties();
			p.load(new java.io.InputStreamReader(new ByteArrayInputStream(msg), "UTF-8"));
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(Properties answer) throws IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		answer.store(msg, null);
		byte[] msgData = msg.toByteArray();
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(payload);
		out.writeInt(RegistrationCodec.checksum(msgData));
		out.writeInt(msgData.length);
		out.write(msgData);
		out.flush();
		byte[] bytes = payload.toByteArray();
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			chars[i] = (char) bytes[i];
		return RegistrationCodec.encode(new String(chars));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		RegistrationServer s = new RegistrationServer(port);
		System.out.println("registration server stand-in on 127.0.0.1:" + s.getPort() + " (refuses every registration)");
	}
}
