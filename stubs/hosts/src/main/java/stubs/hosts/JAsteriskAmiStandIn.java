/*
 * Stand-in for the Asterisk Manager Interface (AMI) server on port 5038: a plain TCP server that
 * speaks the AMI text protocol. It answers Challenge/Login (MD5 or plain, user and secret given
 * to the constructor), Logoff, Ping, CoreSettings, ModuleReload, Originate (with its
 * OriginateResponse event when asynchronous) and Command (CLI output per command, settable;
 * "pjsip show registrations" lists the registrations set, "core show channels count" counts the
 * channels set). It keeps every action received, prints one line for each, and can send events to
 * the logged-in clients. Run as a program, it sends each event typed on its input as
 * "<Event> <Field>=<value> ...", e.g. "Hangup CallerIDName=WakeUp-7 ChannelStateDesc=Up".
 */
package stubs.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JAsteriskAmiStandIn {

    private final int port;
    private final String user;
    private final String secret;
    private ServerSocket server;

    private final List<Map<String, String>> actions = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, String> commandOutputs = new ConcurrentHashMap<>();
    /** registration name (e.g. "trunk1/sip:trunk1@10.0.0.5:5060") -> status (Registered, Rejected, ...) */
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private volatile int activeChannels;

    public JAsteriskAmiStandIn(int port, String user, String secret) {
        this.port = port;
        this.user = user;
        this.secret = secret;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        JAsteriskAmiStandIn ami = new JAsteriskAmiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 5038,
                args.length > 1 ? args[1] : "pbxadmin", args.length > 2 ? args[2] : "");
        ami.start();
        System.out.println("Asterisk AMI stand-in na porta " + ami.getPort()
                + ". Digite um evento: <Evento> <Campo>=<valor> ..., ex. Hangup CallerIDName=WakeUp-7 ChannelStateDesc=Up");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                fields.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            ami.sendEvent(words[0], fields);
            System.out.println("-> " + words[0] + " " + fields);
        }
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session session = new Session(server.accept());
                    sessions.add(session);
                    Thread t = new Thread(session::run, "ami-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ex) {
                    // server closed
                }
            }
        }, "ami-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Every action received, in order (keys match in any case, e.g. "Action", "Command"). */
    public List<Map<String, String>> getActions() {
        return actions;
    }

    /** The CLI commands received through Command actions. */
    public List<String> getCommands() {
        List<String> commands = new ArrayList<>();
        actions.stream().filter(a -> "Command".equalsIgnoreCase(a.get("Action"))).forEach(a -> commands.add(a.get("Command")));
        return commands;
    }

    public void setCommandOutput(String command, String output) {
        commandOutputs.put(command, output);
    }

    public void setRegistration(String registration, String status) {
        registrations.put(registration, status);
    }

    public void setActiveChannels(int activeChannels) {
        this.activeChannels = activeChannels;
    }

    /** Sends an event ("Event" plus the fields given) to every logged-in client. */
    public void sendEvent(String event, Map<String, String> fields) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("Event", event);
        message.putAll(fields);
        // Every logged-in client gets every event. Asterisk filters events by the Events setting
        // given at login and by the client's read permissions.
        for (Session s : sessions) {
            if (s.loggedIn) {
                s.write(message);
            }
        }
    }

    private List<String> output(String command) {
        String out = commandOutputs.get(command);
        if (out == null && command.equals("pjsip show registrations")) {
            StringBuilder sb = new StringBuilder(" <Registration/ServerURI..............................>  <Auth..........>  <Status.......>\n");
            sb.append("==========================================================================================\n\n");
            registrations.forEach((name, status) -> sb.append(" ").append(name).append("  ").append(name.split("/")[0]).append("  ").append(status).append("\n"));
            sb.append("\nObjects found: ").append(registrations.size()).append("\n");
            out = sb.toString();
        } else if (out == null && command.equals("core show channels count")) {
            // The calls-processed count is fixed at 0 here.
            out = activeChannels + " active channels\n" + activeChannels + " active calls\n0 calls processed\n";
        }
        List<String> lines = new ArrayList<>();
        if (out != null) {
            for (String line : out.split("\n", -1)) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines;
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private class Session {

        private final Socket socket;
        private OutputStream out;
        private String challenge;
        private volatile boolean loggedIn;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                out = socket.getOutputStream();
                writeRaw("Asterisk Call Manager/5.0.1\r\n");
                Map<String, String> action = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        if (!action.isEmpty()) {
                            actions.add(action);
                            System.out.println("<- " + action);
                            if (!handle(action)) {
                                break;
                            }
                            action = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                        }
                        continue;
                    }
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        action.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            } catch (IOException ex) {
                // client gone
            } finally {
                close();
            }
        }

        /** Returns false when the session ends. */
        private boolean handle(Map<String, String> action) {
            String name = action.getOrDefault("Action", "");
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("Response", "Success");
            if (action.containsKey("ActionID")) {
                reply.put("ActionID", action.get("ActionID"));
            }
            switch (name.toLowerCase()) {
                case "challenge":
                    // AuthType is not checked here; Asterisk answers a Challenge only for AuthType
                    // MD5.
                    challenge = String.valueOf(System.nanoTime() % 1000000000L);
                    reply.put("Challenge", challenge);
                    break;
                case "login":
                    boolean ok = user.equals(action.get("Username")) && (action.containsKey("Key")
                            ? challenge != null && md5(challenge + secret).equalsIgnoreCase(action.get("Key"))
                            : secret.equals(action.getOrDefault("Secret", "")));
                    if (!ok) {
                        reply.put("Response", "Error");
                        reply.put("Message", "Authentication failed");
                        write(reply);
                        return false;
                    }
                    // No FullyBooted event follows the login here, though Asterisk sends one once
                    // it has fully started.
                    loggedIn = true;
                    reply.put("Message", "Authentication accepted");
                    break;
                case "logoff":
                    reply.put("Response", "Goodbye");
                    reply.put("Message", "Thanks for all the fish.");
                    write(reply);
                    return false;
                default:
                    if (!loggedIn) {
                        reply.put("Response", "Error");
                        reply.put("Message", "Permission denied");
                    } else {
                        answer(name.toLowerCase(), action, reply);
                    }
            }
            write(reply);
            // Originate places no call. A synchronous one is answered at once, where Asterisk
            // waits for the call to connect or fail. OriginateResponse always says Success, where
            // Asterisk reports Failure for a call that does not connect.
            if ("originate".equalsIgnoreCase(name) && loggedIn && "true".equalsIgnoreCase(action.get("Async"))) {
                Map<String, String> event = new LinkedHashMap<>();
                event.put("Event", "OriginateResponse");
                if (action.containsKey("ActionID")) {
                    event.put("ActionID", action.get("ActionID"));
                }
                event.put("Response", "Success");
                event.put("Channel", action.getOrDefault("Channel", ""));
                event.put("Context", action.getOrDefault("Context", ""));
                event.put("Exten", action.getOrDefault("Exten", ""));
                event.put("Reason", "4");
                event.put("Uniqueid", String.valueOf(System.currentTimeMillis() / 1000.0));
                event.put("CallerIDNum", action.getOrDefault("CallerID", ""));
                write(event);
            }
            return true;
        }

        private void answer(String name, Map<String, String> action, Map<String, String> reply) {
            switch (name) {
                case "ping":
                    reply.put("Ping", "Pong");
                    break;
                case "coresettings":
                    // Only these three fixed fields are sent. Asterisk's CoreSettings reply
                    // carries more, such as the call and load limits and the run user.
                    reply.put("AMIversion", "5.0.1");
                    reply.put("AsteriskVersion", "18.10.0");
                    reply.put("SystemName", "");
                    break;
                case "modulereload":
                    reply.put("Message", "Module Reloaded");
                    break;
                case "originate":
                    reply.put("Message", "Originate successfully queued");
                    break;
                case "command":
                    reply.put("Message", "Command output follows");
                    // A command with no output set and no built-in text gets Success with one
                    // empty Output line. Asterisk runs the command and answers an unknown one with
                    // a No such command line.
                    List<String> lines = output(action.getOrDefault("Command", ""));
                    for (int i = 0; i < lines.size(); i++) {
                        reply.put("Output#" + i, lines.get(i));
                    }
                    break;
                default:
                    reply.put("Response", "Error");
                    reply.put("Message", "Invalid/unknown command");
            }
        }

        private synchronized void write(Map<String, String> message) {
            StringBuilder sb = new StringBuilder();
            message.forEach((k, v) -> sb.append(k.startsWith("Output#") ? "Output" : k).append(": ").append(v).append("\r\n"));
            sb.append("\r\n");
            writeRaw(sb.toString());
        }

        private synchronized void writeRaw(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ex) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ex) {
                // already closed
            }
        }
    }
}
