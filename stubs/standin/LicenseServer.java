// Stand-in for the licence server that license.client.LicenseClient talks to:
// one writeUTF string per message, request "2,productId,...,ACTION,...,requestTime,...",
// reply "STATUS_requestTime,licenseId,borrowingType,borrowingMs,options".
// It holds no licences, so it refuses every request: status 2 (not found) for a
// request it can read, 1 otherwise. It listens on 127.0.0.1 only and keeps the
// requests it got.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenseServer extends Thread {

	private ServerSocket server;
	public final List requests = Collections.synchronizedList(new ArrayList());

	public LicenseServer(int port) throws IOException {
		super("LicenseServer");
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
				final Socket s = server.accept();
				new Thread("LicenseServer-conn") {
					public void run() {
						serve(s);
					}
				}.start();
			}
		} catch (IOException e) {
		}
	}

	protected void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				String request = in.readUTF();
				requests.add(request);
				System.out.println("licence server stand-in: " + request);
				String[] f = request.split(",");
				String reply = f.length > 12 ? "2_" + f[12] : "1_0";
				out.writeUTF(reply + ",0,0,0,0");
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** args: [port] */
	public static void main(String[] args) throws Exception {
		LicenseServer ls = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("licence server stand-in on 127.0.0.1:" + ls.getPort());
		ls.run();
	}
}
