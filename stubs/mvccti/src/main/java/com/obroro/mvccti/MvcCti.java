// Stand-in for the Ision CTI library (com.obroro.mvccti): TCP client of the Ision PBX. It speaks the
// line protocol of MensagemCTI to the Ision stand-in of stubs/hosts and passes its replies to the
// registered MvcListener and MensagemAdapter objects.
package com.obroro.mvccti;

import com.obroro.sistema256.enums.CodigoResposta;
import com.obroro.sistema256.enums.Familia;
import com.obroro.sistema256.enums.RetornoLicenca;
import com.obroro.sistema256.enums.TipoElemento;
import com.obroro.sistema256.enums.TipoLicenca;
import com.obroro.sistema256.enums.TipoLigacao;
import com.obroro.sistema256.enums.TipoNatureza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MvcCti {

	private static final Logger log = Logger.getLogger(MvcCti.class.getName());

	private final String host;
	private final int port;
	private final List<MvcListener> mvcListeners = new CopyOnWriteArrayList<>();
	private final List<MensagemAdapter> mensagemListeners = new CopyOnWriteArrayList<>();

	private volatile Socket socket;
	private PrintWriter out;
	private volatile boolean logged;
	private volatile int id;

	public MvcCti(String host, Integer port) {
		this.host = host;
		this.port = port;
	}

	public void addMvcListener(MvcListener l) {
		mvcListeners.add(l);
	}

	public void addMensagemListener(MensagemAdapter l) {
		mensagemListeners.add(l);
	}

	public void removeListener(Object l) {
		mvcListeners.remove(l);
		mensagemListeners.remove(l);
	}

	/**
	 * Opens the connection and starts the reader thread. A failed connection is reported through
	 * disconnected(); later messages are then dropped.
	 */
	public synchronized void start() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 3000);
			socket = s;
			out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.warning("CTI connection to " + host + ":" + port + " failed: " + e.getMessage());
			mvcListeners.forEach(MvcListener::disconnected);
			return;
		}
		Thread reader = new Thread(this::read, "mvccti-" + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
		mvcListeners.forEach(MvcListener::connected);
	}

	public synchronized void stop() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				log.fine(e.getMessage());
			}
		}
	}

	public synchronized void enviaMensagem(MensagemCTI msg) {
		if (!isConnected()) {
			log.warning("CTI not connected, message dropped: " + msg.getComando());
			return;
		}
		out.println(msg.toLine());
	}

	public InetAddress getEndereco() {
		Socket s = socket;
		return s != null && s.isConnected() ? s.getLocalAddress() : InetAddress.getLoopbackAddress();
	}

	public int getId() {
		return id;
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	public boolean isLogged() {
		return isConnected() && logged;
	}

	private void read() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty()) {
					try {
						dispatch(MensagemCTI.parse(line));
					} catch (RuntimeException e) {
						log.log(Level.WARNING, "CTI message not handled: " + line, e);
					}
				}
			}
		} catch (IOException e) {
			log.fine(e.getMessage());
		} finally {
			logged = false;
			try {
				socket.close();
			} catch (IOException e) {
				log.fine(e.getMessage());
			}
			mvcListeners.forEach(MvcListener::disconnected);
		}
	}

	private void dispatch(MensagemCTI m) {
		String[] f = m.getCampos();
		switch (m.getComando()) {
		case "LOGGED":
			id = Integer.parseInt(f[0]);
			logged = true;
			mvcListeners.forEach(MvcListener::logged);
			break;
		case "NONLOGGED":
			logged = false;
			mvcListeners.forEach(MvcListener::nonLogged);
			break;
		case "ATUAL":
			mensagemListeners.forEach(l -> l.atual(id, i(f[0]), i(f[1]), i(f[2]), i(f[3]), 0, 0, Familia.ISION, 0, "", "", 0L, 0L, 0));
			break;
		case "PARAM":
			CodigoResposta codigo = CodigoResposta.valueOf(f[0]);
			if (codigo == CodigoResposta.BASE_EOL) {
				mensagemListeners.forEach(l -> l.paramPessoais(id, codigo, 0, "", "", "", "", "", TipoNatureza.NORMAL, TipoElemento.RAMAL, 0, "", ""));
			} else {
				mensagemListeners.forEach(l -> l.paramPessoais(id, codigo, i(f[1]), f[2], f[3], f[4], f[5], f[6],
						TipoNatureza.NORMAL, TipoElemento.RAMAL, i(f[9]), f[7], f[8]));
			}
			break;
		case "CHECKACK":
			mensagemListeners.forEach(l -> l.checkAck(i(f[0]), i(f[1]), Boolean.parseBoolean(f[2])));
			break;
		case "BILHETE":
			mensagemListeners.forEach(l -> l.bilhete(id, i(f[0]), 0, Long.parseLong(f[2]), Long.parseLong(f[3]),
					TipoLigacao.valueOf(f[1]), i(f[4]), i(f[5]), i(f[6]), i(f[7]), i(f[8]), f[9], f[10], f[11], f[12], f[13], 0,
					Long.parseLong(f[14]), "0", 0, 0L, f[15], f[16]));
			break;
		case "LICENCA":
			mensagemListeners.forEach(l -> l.licenca(i(f[0]), TipoLicenca.valueOf(f[1]), RetornoLicenca.valueOf(f[2]), id,
					TipoLicenca.valueOf(f[1]), i(f[3]), f[4], i(f[5]), 0, 0L, 0, 0, ""));
			break;
		default:
			log.warning("Unknown CTI message: " + m);
		}
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}
}
