// Stand-in for an Opera/Micros PMS with its FIAS interface: a TCP server (port 5010) to which the
// Integrador PMS connects. Records are STX + "TYPE|field|field|" + ETX. On connect it asks for the
// link (LS); it answers the interface's LA and its LS keep-alives with LA, a database resync
// request (DR) with DS/DE, and keeps every record received. Guest and wake-up records (GI, GO, GC,
// WR, WC) are sent with send(...) or typed on standard input.
package stubs.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class JOperaPmsStandIn {

	private static final Logger log = Logger.getLogger(JOperaPmsStandIn.class.getName());
	private static final char STX = '\u0002';
	private static final char ETX = '\u0003';

	private final int port;
	private final List<String> received = new CopyOnWriteArrayList<>();
	private ServerSocket server;
	private volatile Socket session;
	private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
	private Thread acceptor;

	public JOperaPmsStandIn(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		JOperaPmsStandIn opera = new JOperaPmsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 5010);
		opera.start();
		System.out.println("Opera PMS (FIAS) stand-in on port " + opera.getPort()
				+ ". Type a record to send, e.g. GI|RN101|G#123|GNSilva|GFJoao|GA250101|GD250105|GLEN|");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.isBlank()) {
				opera.send(line.trim());
			}
		}
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		server = new ServerSocket(port);
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					s.setSoLinger(true, 0);
					sessions.add(s);
					session = s;
					Thread h = new Thread(() -> serve(s), "opera-session");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					log.fine(e.getMessage());
				}
			}
		}, "opera-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		server.close();
		// Every session is reset, so the port can be bound again at once.
		for (Socket s : sessions) {
			s.close();
		}
		sessions.clear();
		// The port is free only once the accepting thread has left accept().
		try {
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Records received from the interface, without STX/ETX, in arrival order. */
	public List<String> getReceived() {
		return received;
	}

	public boolean isConnected() {
		return session != null && !session.isClosed();
	}

	/** Sends one record, e.g. "GO|RN101|G#123|", to the connected interface. */
	public synchronized void send(String record) throws IOException {
		Socket s = session;
		if (s == null || s.isClosed()) {
			throw new IOException("no interface connected");
		}
		OutputStream out = s.getOutputStream();
		out.write((STX + record + ETX).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		log.info("sent " + record);
	}

	private static String stamp() {
		Date now = new Date();
		return "|DA" + new SimpleDateFormat("yyMMdd").format(now) + "|TI" + new SimpleDateFormat("HHmmss").format(now) + "|";
	}

	private void serve(Socket s) {
		try (s) {
			send("LS" + stamp());
			InputStream in = s.getInputStream();
			StringBuilder record = null;
			int c;
			while ((c = in.read()) != -1) {
				if (c == STX) {
					record = new StringBuilder();
				} else if (c == ETX && record != null) {
					handle(record.toString());
					record = null;
				} else if (record != null) {
					record.append((char) c);
				}
			}
		} catch (IOException e) {
			log.fine(e.getMessage());
		}
	}

	private void handle(String record) throws IOException {
		received.add(record);
		log.info("received " + record);
		String type = record.length() >= 2 ? record.substring(0, 2) : record;
		switch (type) {
			case "LA":
			case "LS":
				send("LA" + stamp());
				break;
			case "DR":
				send("DS" + stamp());
				send("DE" + stamp());
				break;
			default:
				break;
		}
	}
}
