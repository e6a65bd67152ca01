// Stand-in for the vendor licensing client's License (no registry serves that
// library). The source is a licence file (read with lictext.LicenseGroup: a
// feature must authenticate, match the name, have at least the version asked
// for and not be expired) or "port@host,..." of licence servers, asked over TCP
// with one text line "CHECKOUT feature version count user host display" and
// answered "GRANTED" or "DENIED major minor".
package com.sellevia.flexlm;

import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.FlexlmVersion;
import com.sellevia.flexlm.lictext.LicenseGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class License {

	static final int DEFAULT_PORT = 27000;

	private FeatureSpecifier feature;
	private String source;
	private VendorInfo vendorInfo;
	private ConnectionDataAdapter connectionData;
	private int queueMode;
	private boolean checkedOut;

	public License(FeatureSpecifier feature, String source, VendorInfo vendorInfo,
			ConnectionDataAdapter connectionData) throws FlexlmException {
		if (source == null || source.length() == 0) throw new FlexlmException(-1, 4060);
		this.feature = feature;
		this.source = source;
		this.vendorInfo = vendorInfo;
		this.connectionData = connectionData;
	}

	public void setQueueMode(int mode) {
		this.queueMode = mode;
	}

	boolean isCheckedOut() {
		return checkedOut;
	}

	public boolean checkout(int count) throws FlexlmException {
		FlexlmVersion wanted = new FlexlmVersion(feature.getVersion());
		if (source.indexOf('@') >= 0 && !new File(source).exists()) {
			askServers(source, count);
		} else {
			LicenseGroup group;
			try {
				group = new LicenseGroup(source, vendorInfo);
			} catch (FlexlmListException e) {
				FlexlmException[] list = e.getExceptions();
				throw (list != null && list.length > 0) ? list[0] : e;
			}
			FeatureLine[] features = group.getFeaturesAvailable();
			for (int i = 0; features != null && i < features.length; i++) {
				if (features[i].getName().equals(feature.getName())
						&& features[i].getVersion().compareTo(wanted) >= 0) {
					if (features[i].isExpired()) throw new FlexlmException(-10, 4061, feature.getName());
					checkedOut = true;
				}
			}
			if (!checkedOut) {
				String[] servers = group.getServers();
				LinkedList errors = group.getElementExceptions();
				if (servers != null) askServers(servers[0], count);
				else if (errors.size() > 0) throw (FlexlmException) errors.getFirst();
				else throw new FlexlmException(-5, 4062, feature.getName());
			}
		}
		connectionData.initHeartbeat(new Heartbeat(this));
		return checkedOut;
	}

	private void askServers(String servers, int count) throws FlexlmException {
		FlexlmException last = null;
		for (StringTokenizer st = new StringTokenizer(servers, ","); st.hasMoreTokens();) {
			String server = st.nextToken().trim();
			int at = server.indexOf('@');
			String host = server.substring(at + 1);
			int port = at > 0 ? Integer.parseInt(server.substring(0, at)) : DEFAULT_PORT;
			try {
				ask(host.length() == 0 ? "localhost" : host, port, count);
				checkedOut = true;
				return;
			} catch (FlexlmException e) {
				last = e;
			}
		}
		throw last;
	}

	private void ask(String host, int port, int count) throws FlexlmException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), connectionData.getServerTimeout() * 1000);
			socket.setSoTimeout(connectionData.getServerTimeout() * 1000);
		} catch (UnknownHostException e) {
			throw new FlexlmException(-14, 4063, host);
		} catch (IOException e) {
			throw new FlexlmException(-15, 4064, port + "@" + host);
		}
		String reply;
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write("CHECKOUT " + feature.getName() + " " + feature.getVersion() + " " + count + " "
					+ connectionData.getUsername() + " " + connectionData.getHostname() + " "
					+ connectionData.getDisplay() + "\n");
			out.flush();
			reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		} catch (IOException e) {
			throw new FlexlmException(-16, 4065, port + "@" + host);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		if (reply == null) throw new FlexlmException(-16, 4066, port + "@" + host);
		if (reply.startsWith("GRANTED")) return;
		String[] f = reply.split(" ");
		try {
			throw new FlexlmException(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (RuntimeException e) {
			throw new FlexlmException(-12, 4067, reply);
		}
	}

	public void checkin() throws FlexlmException {
		checkedOut = false;
	}
}
