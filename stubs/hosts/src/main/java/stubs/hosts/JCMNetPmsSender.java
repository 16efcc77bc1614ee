// Stand-in for a CMNet PMS: a TCP client of the Integrador PMS server (port 6323). It sends
// fixed-width text frames (STX + text + ETX), e.g. "CHI 0101 JOHN ...", and NUL link checks, and
// collects what the server sends back: ACK (0x06), NACK (0x15) or framed tickets (alarm result,
// minibar, charging, room status), each framed ticket answered with ACK as the PMS does. It prints one
// line for each thing received as it arrives.
package stubs.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JCMNetPmsSender implements AutoCloseable {

	public static final String ACK = "\u0006";
	public static final String NACK = "\u0015";
	private static final char STX = '\u0002';
	private static final char ETX = '\u0003';

	private final Socket socket;
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

	public JCMNetPmsSender(String host, int port) throws IOException {
		socket = new Socket(host, port);
		Thread t = new Thread(this::read, "cmnet-reader");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 6323;
		try (JCMNetPmsSender pms = new JCMNetPmsSender(host, port)) {
			System.out.println("CMNet PMS sender connected to " + host + ":" + port
					+ ". Type a frame, e.g. CHI 0101 JOHN       SMITH           P 31/12/2030 V");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty()) {
					pms.sendFrame(line);
				}
			}
		}
	}

	/** Sends STX + text + ETX. */
	public void sendFrame(String text) throws IOException {
		write(STX + text + ETX);
	}

	/** Sends the NUL link check. */
	public void ping() throws IOException {
		write("\u0000");
	}

	private synchronized void write(String raw) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(raw.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Next thing the server sent: ACK, NACK or a ticket text (without STX/ETX); null after the
	 * timeout.
	 */
	public String nextAnswer(long timeoutMillis) throws InterruptedException {
		return answers.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void read() {
		try {
			InputStream in = socket.getInputStream();
			StringBuilder frame = null;
			int c;
			while ((c = in.read()) != -1) {
				if (c == STX) {
					frame = new StringBuilder();
				} else if (c == ETX && frame != null) {
					answers.add(frame.toString());
					System.out.println("<- " + frame);
					frame = null;
					write(ACK);
				} else if (frame != null) {
					frame.append((char) c);
				} else {
					answers.add(String.valueOf((char) c));
					System.out.println("<- " + (c == ACK.charAt(0) ? "ACK" : c == NACK.charAt(0) ? "NACK" : String.valueOf((char) c)));
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
