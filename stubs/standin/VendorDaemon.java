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
import java.net.Socket;

public class VendorDaemon extends LicenseServer {

	public VendorDaemon(int port) throws IOException {
		super(port);
		setName("VendorDaemon");
	}

	protected void serve(Socket s) {
		try {
			String request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			requests.add(request);
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			out.write(request != null && request.startsWith("CHECKOUT ") ? "DENIED -5 0\n" : "DENIED -12 0\n");
			out.flush();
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
		VendorDaemon vd = new VendorDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 27000);
		System.out.println("vendor daemon stand-in on 127.0.0.1:" + vd.getPort());
		vd.run();
	}
}
