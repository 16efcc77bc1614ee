/*
 * Runs device discovery over UDP. start opens one broadcast socket and a background thread that
 * reads every answer. sendOncetaPacket sends the request frame through that same socket, so start
 * must run first or nothing is sent. The listener keeps only CRC-valid TOIQUI frames and files
 * each answer in the chipway or converte set by its type field. Callers read those sets while the
 * listener adds to them.
 */
package com.obroro.apphost.record.onceta;

import com.obroro.apphost.record.tcp.JCommomAPI;
import com.obroro.apphost.record.tcp.JPackageAPI;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Finds Chipway and Converte devices: broadcasts an ONCETA frame by UDP to the device port and
 * keeps each TOIQUI answer, by device type.
 */
@Component
public class JOnceta {

    private final Logger LOGGER = LoggerFactory.getLogger(JOnceta.class);

    /**
     * The default is the limited broadcast address; the property can narrow it to one subnet or
     * device.
     */
    @Value("${record.onceta.address:255.255.255.255}")
    private String address;

    @Value("${record.onceta.port:65000}")
    private int port;

    /**
     * Stays null until start succeeds; both the listener and the sender depend on it.
     */
    private DatagramSocket socket;

    /**
     * Concurrent sets, because the listener thread adds while request threads read. Nothing in
     * this class removes an entry, so devices found once stay listed.
     */
    private final Set<JPackageToiqui> chipwayList = ConcurrentHashMap.newKeySet();

    private final Set<JPackageToiqui> converteList = ConcurrentHashMap.newKeySet();

    /**
     * Synchronized with the null check, so repeated calls open only one socket and one listener.
     * If opening fails, socket stays null, so a later call can try again.
     */
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (IOException ex) {
            LOGGER.error("Não foi possível abrir a busca de dispositivos: " + ex.getMessage(), ex);
            return;
        }
        // A daemon thread, so the listener does not keep the JVM running on shutdown.
        Thread listener = new Thread(this::listen, "onceta");
        listener.setDaemon(true);
        listener.start();
    }

    private void listen() {
        // 258 bytes is the largest frame JPackageAPI allows, so a full answer always fits.
        byte[] buffer = new byte[258];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Copies exactly the bytes received. The shared buffer may still hold bytes from a
                // longer earlier packet, and these must not be parsed as part of this frame.
                JPackageAPI answer = new JPackageAPI(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (answer.isValidCRC() && answer.getCommand() == JCommomAPI.TOIQUI) {
                    // Strips NUL padding before splitting, so the last field (version) carries no
                    // trailing NULs.
                    JPackageToiqui toiqui = JPackageToiqui.parse(JCommomAPI.formatApiString(answer.getBody()));
                    // The type must match exactly; answers of any other type, or bodies with fewer
                    // than five fields (null), are dropped.
                    if (toiqui != null && JPackageToiqui.CHIPWAY.equals(toiqui.getType())) {
                        chipwayList.add(toiqui);
                    } else if (toiqui != null && JPackageToiqui.CONVERTE.equals(toiqui.getType())) {
                        converteList.add(toiqui);
                    }
                }
            } catch (IOException ex) {
                // Once the socket is closed, receive throws and the loop ends without logging; an
                // error is logged only while the socket is still open.
                if (!socket.isClosed()) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Asks every device to answer; the answers arrive in the lists a moment later.
     */
    public void sendOncetaPacket() {
        // Before start has succeeded there is no socket, and the call does nothing.
        if (socket == null) {
            return;
        }
        try {
            // Example: body "ONCETA" is 6 bytes, so the frame is 10: command, length 6, the six
            // bytes and two CRC bytes.
            byte[] frame = new JPackageAPI(JCommomAPI.ONCETA, "ONCETA").getBytes();
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(address), port));
        } catch (IOException ex) {
            LOGGER.error("Falha ao enviar pacote onceta: " + ex.getMessage(), ex);
        }
    }

    public Set<JPackageToiqui> getChipwayList() {
        return chipwayList;
    }

    public Set<JPackageToiqui> getConverteList() {
        return converteList;
    }

}
