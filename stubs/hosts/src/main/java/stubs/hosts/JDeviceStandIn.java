/*
 * Stand-in for the Chipway (GSM gateway) and Converte devices on the network of 006_record.
 * Each device serves the device API on its TCP port (65000 on a real device): frames of command
 * (1 byte), body length (1 byte), body (at most 254 bytes) and CRC-16/CCITT (2 bytes, high byte
 * first). Commands: 1 read a setting (body: name; answer: value), 2 write a setting (body:
 * name=value; answer: OK), 3 save the written settings (OK), 4 reboot (OK). The discovery port
 * (UDP) answers a discovery frame (command 200) with one frame per device (command 201, body
 * type;ip;mac;serial;version). Run from a shell: JDeviceStandIn [discoveryPort] TYPE:tcpPort ...
 */
package stubs.hosts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JDeviceStandIn {

    private final DatagramSocket discovery;
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    public JDeviceStandIn(int discoveryPort) throws IOException {
        discovery = new DatagramSocket(discoveryPort);
        Thread t = new Thread(this::discover, "device-discovery");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        JDeviceStandIn network = new JDeviceStandIn(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] typePort = args[i].split(":");
            Device d = network.addDevice(typePort[0], Integer.parseInt(typePort[1]));
            System.out.println(typePort[0] + " na porta " + d.getPort());
        }
        System.out.println("Descoberta de dispositivos na porta UDP " + network.getDiscoveryPort() + " (Ctrl+C para parar)");
        Thread.currentThread().join();
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    /** A device of the type (CHIPWAY or CONVERTE) on the TCP port (0 picks a free one). */
    public Device addDevice(String type, int tcpPort) throws IOException {
        Device device = new Device(type, tcpPort, devices.size() + 1);
        devices.add(device);
        return device;
    }

    public void stop() throws IOException {
        discovery.close();
        for (Device d : devices) {
            d.server.close();
        }
    }

    private void discover() {
        byte[] buffer = new byte[258];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                Frame request = Frame.read(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (request != null && request.command == 200) {
                    for (Device d : devices) {
                        byte[] answer = new Frame(201, d.type + ";127.0.0.1:" + d.getPort() + ";" + d.settings.get("macAddr") + ";"
                                + d.settings.get("serialNumber") + ";" + d.settings.get("dbVersion")).bytes();
                        discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException ex) {
                // socket closed
            }
        }
    }

    public static class Device {

        private final String type;
        private final ServerSocket server;
        private final Map<String, String> settings = new ConcurrentHashMap<>();
        private final Map<String, String> written = new ConcurrentHashMap<>();
        private final AtomicInteger reboots = new AtomicInteger();

        Device(String type, int port, int number) throws IOException {
            this.type = type;
            this.server = new ServerSocket(port);
            settings.put("serialNumber", type.substring(0, 2) + String.format("%06d", number));
            settings.put("macAddr", String.format("02:00:00:00:00:%02x", number));
            settings.put("dbVersion", "1.0");
            settings.put("ipAddress", "127.0.0.1");
            Thread t = new Thread(this::accept, "device-" + type);
            t.setDaemon(true);
            t.start();
        }

        public int getPort() {
            return server.getLocalPort();
        }

        /** The saved settings, by the names the device API uses. */
        public Map<String, String> getSettings() {
            return settings;
        }

        public int getReboots() {
            return reboots.get();
        }

        private void accept() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException ex) {
                    // connection or server closed
                }
            }
        }

        private void serve(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[258];
            int n;
            while ((n = in.read(buffer)) > 0) {
                Frame request = Frame.read(Arrays.copyOf(buffer, n));
                if (request == null) {
                    continue;
                }
                String answer;
                switch (request.command) {
                    case 1:
                        answer = settings.getOrDefault(request.body, "");
                        break;
                    case 2:
                        String[] kv = request.body.split("=", 2);
                        written.put(kv[0], kv.length > 1 ? kv[1] : "");
                        answer = "OK";
                        break;
                    case 3:
                        settings.putAll(written);
                        written.clear();
                        answer = "OK";
                        break;
                    case 4:
                        reboots.incrementAndGet();
                        answer = "OK";
                        break;
                    default:
                        answer = "ERROR";
                }
                out.write(new Frame(request.command, answer).bytes());
                out.flush();
            }
        }
    }

    private static class Frame {

        final int command;
        final String body;

        Frame(int command, String body) {
            this.command = command;
            this.body = body;
        }

        static Frame read(byte[] raw) {
            if (raw.length < 4) {
                return null;
            }
            int length = raw[1] & 0xFF;
            if (raw.length < length + 4) {
                return null;
            }
            int crc = ((raw[2 + length] & 0xFF) << 8) | (raw[3 + length] & 0xFF);
            if (crc != crc16(raw, 2 + length)) {
                return null;
            }
            return new Frame(raw[0] & 0xFF, new String(raw, 2, length, StandardCharsets.UTF_8));
        }

        byte[] bytes() {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            data = Arrays.copyOf(data, Math.min(data.length, 254));
            byte[] frame = new byte[data.length + 4];
            frame[0] = (byte) command;
            frame[1] = (byte) data.length;
            System.arraycopy(data, 0, frame, 2, data.length);
            int crc = crc16(frame, data.length + 2);
            frame[frame.length - 2] = (byte) (crc >> 8);
            frame[frame.length - 1] = (byte) crc;
            return frame;
        }

        static int crc16(byte[] data, int length) {
            int crc = 0xFFFF;
            for (int i = 0; i < length; i++) {
                crc ^= (data[i] & 0xFF) << 8;
                for (int b = 0; b < 8; b++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
            return crc;
        }
    }
}
