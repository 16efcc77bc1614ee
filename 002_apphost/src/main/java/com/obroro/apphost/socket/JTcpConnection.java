package com.obroro.apphost.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One TCP connection with a PMS. The reader hands each STX...ETX frame (delimiters kept) and each
 * control character sent alone (NUL, ACK, NACK) to the receiver as its own text.
 */
public class JTcpConnection implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(JTcpConnection.class);

    private static final char STX = '\u0002';
    private static final char ETX = '\u0003';

    private final Socket socket;
    private final Consumer<String> receiver;
    private final Consumer<JTcpConnection> onClose;
    private volatile boolean open = true;

    public JTcpConnection(Socket socket, Consumer<String> receiver, Consumer<JTcpConnection> onClose) {
        this.socket = socket;
        this.receiver = receiver;
        this.onClose = onClose;
    }

    public String getHost() {
        return socket.getInetAddress().getHostAddress();
    }

    public boolean isOpen() {
        return open && !socket.isClosed();
    }

    /**
     * Writes the text as is (ISO-8859-1). A failed write closes the connection.
     */
    public synchronized void send(String text) {
        if (!isOpen()) {
            log.warn("Conexão fechada, protocolo não enviado: {}", text);
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException ex) {
            log.error("Erro ao enviar para {}: {}", getHost(), ex.getMessage());
            try {
                socket.close();
            } catch (IOException e) {
                log.debug("", e);
            }
        }
    }

    public void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ex) {
            log.debug("", ex);
        }
    }

    @Override
    public void run() {
        StringBuilder frame = null;
        StringBuilder loose = new StringBuilder();
        byte[] buf = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                for (char c : new String(buf, 0, n, StandardCharsets.ISO_8859_1).toCharArray()) {
                    if (c == STX) {
                        frame = new StringBuilder().append(c);
                    } else if (frame != null) {
                        frame.append(c);
                        if (c == ETX) {
                            deliver(frame.toString());
                            frame = null;
                        }
                    } else if (c < ' ') {
                        deliver(String.valueOf(c));
                    } else {
                        loose.append(c);
                    }
                }
                if (loose.length() > 0 && frame == null) {
                    deliver(loose.toString());
                    loose.setLength(0);
                }
            }
        } catch (IOException ex) {
            if (open) {
                log.warn("Conexão com {} encerrada: {}", getHost(), ex.getMessage());
            }
        } finally {
            boolean wasOpen = open;
            close();
            if (wasOpen) {
                onClose.accept(this);
            }
        }
    }

    private void deliver(String text) {
        try {
            receiver.accept(text);
        } catch (Exception ex) {
            log.error("Erro ao processar protocolo: " + text, ex);
        }
    }
}
