// Stand-in for the vendor licence daemon that the com.sellevia.flexlm.License
// stand-in asks for port@host licences: one text line
// "CHECKOUT feature version count user host display". It holds no features, so a
// checkout is answered "DENIED -5 0" (no such feature) and any other line
// "DENIED -12 0". It always refuses and listens on 127.0.0.1 only.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VendorDaemon extends Thread {

	private ServerSocket server;
	public final List requests = Collections.synchronizedList(new ArrayList());

	public VendorDaemon(int port) throws IOException {
		super("VendorDaemon");
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				try {
					String request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
					requests.add(request);
					Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					out.write(request != null && request.startsWith("CHECKOUT ") ? "DENIED -5 0\n" : "DENIED -12 0\n");
					out.flush();
				} catch (IOException e) {
				} finally {
					s.close();
				}
			}
		} catch (IOException e) {
		}
	}

	/** args: [port] */
	public static void main(String[] args) throws Exception {
		VendorDaemon vd = new VendorDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 27000);
		System.out.println("vendor daemon stand-in on 127.0.0.1:" + vd.getPort());
		vd.run();
	}
}
