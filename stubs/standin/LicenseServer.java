// Stand-in for the licence server that license.client.LicenseClient talks to:
// one writeUTF string per message, request "2,productId,...,ACTION,...,requestTime,...",
// reply "STATUS_requestTime,licenseId,borrowingType,borrowingMs,options".
// It always refuses (status 2 unless told another); it listens on 127.0.0.1 only
// and keeps the requests it got.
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
	private int status;
	public final List requests = Collections.synchronizedList(new ArrayList());

	public LicenseServer(int port, int status) throws IOException {
		super("LicenseServer");
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.status = status;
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

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				String request = in.readUTF();
				requests.add(request);
				System.out.println("licence server stand-in: " + request);
				String[] f = request.split(",");
				String time = f.length > 12 ? f[12] : "0";
				out.writeUTF(status + "_" + time + ",0,0,0,0");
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

	/** args: [port [status]] */
	public static void main(String[] args) throws Exception {
		LicenseServer ls = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 2);
		System.out.println("licence server stand-in on 127.0.0.1:" + ls.getPort());
		ls.run();
	}
}
