// Stand-in for an Ision PBX (CTI port): a TCP server of the line protocol that the mvccti stand-in speaks
// (command and fields, tab separated, each field URL-encoded). It checks the CTI login, answers the
// version, lists its extensions (personal parameters), applies check-in/out settings and mailbox
// signals to its extensions, and sends call tickets (BILHETE) to logged sessions, keeping which ones
// were confirmed. It prints one line for each command received.
package stubs.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * All PBX state is held in memory. A session counts as logged once its SLOGIN carries the
 * configured user and a password taken from the hex field up to its first f. Only logged sessions
 * have their other commands served and receive tickets. GETPARAM numbers the extensions from 1 and
 * uses check-in settings e, E and n where they are set, falling back to the extension number and
 * hotel.com.br. A ticket repeats the same NTP time (Unix seconds plus 2208988800) and the same
 * duration in two fields each, and fills the rest with fixed values.
 */
public class JIsionPbxStandIn {

	private static final Logger log = Logger.getLogger(JIsionPbxStandIn.class.getName());
	private static final long NTP_GAP_SECONDS = 2208988800L;

	private final int port;
	private final String user;
	private final String password;
	private final String version;
	private final List<String> extensions;
	/** Settings of each extension by the letter of the check-in/out command (p, a, l, n, e, E). */
	private final Map<String, Map<Character, String>> settings = new ConcurrentHashMap<>();
	/** New voicemail messages by element id. */
	private final Map<Integer, Integer> mailboxes = new ConcurrentHashMap<>();
	private final Set<Integer> confirmedTickets = ConcurrentHashMap.newKeySet();
	private final List<PrintWriter> loggedSessions = new CopyOnWriteArrayList<>();
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final AtomicInteger ticketSeq = new AtomicInteger();
	private ServerSocket server;

	public JIsionPbxStandIn(int port, String user, String password, String version, List<String> extensions) {
		this.port = port;
		this.user = user;
		this.password = password;
		this.version = version;
		this.extensions = extensions;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		List<String> exts = Arrays.asList((args.length > 1 ? args[1] : "201,202,203").split(","));
		JIsionPbxStandIn pbx = new JIsionPbxStandIn(port, "srvap", "1234", "2.0.3", exts);
		pbx.start();
		System.out.println("Ision PBX stand-in on port " + pbx.getPort()
				+ ". Type a ticket as: <TipoLigacao> <caller> <dialed number> <seconds>, e.g. ORIGEN 201 4833334444 60");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] p = line.trim().split("\\s+");
			if (p.length == 4) {
				System.out.println("Ticket " + pbx.sendTicket(p[0], p[1], p[2], Integer.parseInt(p[3])) + " sent");
			}
		}
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread h = new Thread(() -> serve(s), "ision-session");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					log.fine(e.getMessage());
				}
			}
		}, "ision-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Commands received, each as its name followed by its decoded fields. */
	public List<String> getReceived() {
		return received;
	}

	public Map<Character, String> getSettings(String extension) {
		return settings.getOrDefault(extension, Map.of());
	}

	public Integer getNewMessages(int elementId) {
		return mailboxes.get(elementId);
	}

	public boolean isConfirmed(int seq) {
		return confirmedTickets.contains(seq);
	}

	/**
	 * Sends a ticket of a finished call, dated now, to every logged session; returns its sequence
	 * number.
	 */
	public int sendTicket(String tipoLigacao, String bina, String numeroDiscado, int duracao) {
		int seq = ticketSeq.incrementAndGet();
		long now = System.currentTimeMillis();
		long ntp = now / 1000 + NTP_GAP_SECONDS;
		String line = line("BILHETE", seq, tipoLigacao, ntp, ntp, duracao, duracao, 0, 0, 1, numeroDiscado, bina, "", "", "1",
				now, "", "");
		loggedSessions.forEach(w -> w.println(line));
		return seq;
	}

	private void serve(Socket s) {
		PrintWriter out = null;
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
			String raw;
			while ((raw = in.readLine()) != null) {
				String[] p = raw.split("\t", -1);
				String[] f = new String[p.length - 1];
				for (int i = 1; i < p.length; i++) {
					f[i - 1] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
				}
				received.add(p[0] + " " + String.join(" ", f));
				System.out.println("<- " + p[0] + " " + String.join(" ", f));
				if (!handle(p[0], f, out)) {
					break;
				}
			}
		} catch (IOException e) {
			log.fine(e.getMessage());
		} finally {
			loggedSessions.remove(out);
		}
	}

	/** Returns false when the session ends (logoff). */
	private boolean handle(String cmd, String[] f, PrintWriter out) {
		switch (cmd) {
		case "SLOGIN":
			if (!Boolean.parseBoolean(f[1])) {
				return false;
			}
			if (user.equals(f[3]) && password.equals(fromBcdHex(f[4]))) {
				loggedSessions.add(out);
				out.println(line("LOGGED", f[0]));
			} else {
				out.println(line("NONLOGGED"));
			}
			return true;
		default:
			if (!loggedSessions.contains(out)) {
				out.println(line("NONLOGGED"));
				return true;
			}
		}
		switch (cmd) {
		case "ENQATUAL":
			String[] v = version.split("\\.");
			out.println(line("ATUAL", v[0], v[1], v[2], 0));
			break;
		case "GETPARAM":
			for (int i = 0; i < extensions.size(); i++) {
				String ext = extensions.get(i);
				Map<Character, String> st = getSettings(ext);
				String emailUser = st.getOrDefault('e', ext);
				String domain = st.getOrDefault('E', "hotel.com.br");
				out.println(line("PARAM", "OK", i + 1, ext, "", emailUser + "@" + domain, domain, st.getOrDefault('n', ext),
						emailUser, domain, 0));
			}
			out.println(line("PARAM", "BASE_EOL"));
			break;
		case "CHECKINOUT":
			boolean known = extensions.contains(f[2]) && !f[3].isEmpty();
			if (known) {
				settings.computeIfAbsent(f[2], k -> new ConcurrentHashMap<>()).put(f[3].charAt(0), f[3].substring(1));
			}
			out.println(line("CHECKACK", 0, f[1], known));
			break;
		case "SINALIZACV":
			mailboxes.put(Integer.parseInt(f[2]), Integer.parseInt(f[3]));
			break;
		case "CONFBILHE":
			if (Boolean.parseBoolean(f[1])) {
				confirmedTickets.add(Integer.parseInt(f[2]));
			}
			break;
		default:
			log.info("Ision stand-in: command not handled: " + cmd);
		}
		return true;
	}

	private static String fromBcdHex(String hex) {
		StringBuilder sb = new StringBuilder();
		for (char c : hex.toCharArray()) {
			if (c == 'f') {
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String line(String cmd, Object... fields) {
		List<String> parts = new ArrayList<>();
		parts.add(cmd);
		for (Object o : fields) {
			parts.add(URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8));
		}
		return String.join("\t", parts);
	}
}
