/*
 * Stand-in for Asterisk's side of a FastAGI call: connects to a FastAGI server, sends the agi_*
 * header of a call that runs AGI(agi://host:port/<script>) and answers the script's commands as
 * Asterisk does: GET VARIABLE / GET FULL VARIABLE from the channel variables given (and those the
 * script sets), SET VARIABLE stores, EXEC and ANSWER succeed; GET DATA and WAIT FOR DIGIT take the
 * keypad answers given (none left: the caller has hung up); prompts, SAY and continueAt succeed.
 * It keeps every command received.
 * Run from a shell: JAsteriskAgiCaller host port script [NAME=value ...] [--keys=answer,answer,...];
 * it prints the commands the script sent and the channel variables at the end.
 */
package stubs.hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JAsteriskAgiCaller {

    private final String host;
    private final int port;
    private final Map<String, String> variables = new LinkedHashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final Deque<String> keys = new ArrayDeque<>();

    public JAsteriskAgiCaller(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        JAsteriskAgiCaller caller = new JAsteriskAgiCaller(args[0], Integer.parseInt(args[1]));
        for (int i = 3; i < args.length; i++) {
            if (args[i].startsWith("--keys=")) {
                caller.pressKeys(args[i].substring("--keys=".length()).split(","));
                continue;
            }
            String[] kv = args[i].split("=", 2);
            caller.setVariable(kv[0], kv.length > 1 ? kv[1] : "");
        }
        caller.call(args[2]);
        caller.getCommands().forEach(System.out::println);
        System.out.println(caller.getVariables());
    }

    /** A channel variable or function value, e.g. "CDR(src)" or "DIALSTATUS". */
    public JAsteriskAgiCaller setVariable(String name, String value) {
        variables.put(name, value);
        return this;
    }

    /** Keypad answers, one per GET DATA (digits) or WAIT FOR DIGIT (its first key), in order. */
    public JAsteriskAgiCaller pressKeys(String... answers) {
        keys.addAll(Arrays.asList(answers));
        return this;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public List<String> getCommands() {
        return commands;
    }

    /**
     * Runs the script (path and query of the AGI URL, e.g. "com.example.JScript?context=outbound")
     * until it closes the connection; returns the commands it sent.
     */
    public List<String> call(String script) throws IOException {
        try (Socket socket = new Socket(host, port);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            socket.setSoTimeout(30000);
            OutputStream out = socket.getOutputStream();
            // The header has a fixed language, version and priority, and leaves out agi_rdnis,
            // agi_callingpres, agi_callingani2, agi_callington, agi_callingtns, agi_dnid and
            // agi_arg_N lines, which Asterisk also sends.
            StringBuilder header = new StringBuilder();
            header.append("agi_network: yes\n");
            header.append("agi_network_script: ").append(script).append('\n');
            header.append("agi_request: agi://").append(host).append(':').append(port).append('/').append(script).append('\n');
            header.append("agi_channel: ").append(variables.getOrDefault("CHANNEL", "PJSIP/stand-in-00000001")).append('\n');
            header.append("agi_language: pt_BR\n");
            header.append("agi_type: PJSIP\n");
            header.append("agi_uniqueid: ").append(variables.getOrDefault("UNIQUEID", "1700000000.1")).append('\n');
            header.append("agi_version: 18.10.0\n");
            header.append("agi_callerid: ").append(variables.getOrDefault("CALLERID(num)", "unknown")).append('\n');
            header.append("agi_calleridname: ").append(variables.getOrDefault("CALLERID(name)", "unknown")).append('\n');
            header.append("agi_context: ").append(variables.getOrDefault("CONTEXT", "default")).append('\n');
            header.append("agi_extension: ").append(variables.getOrDefault("EXTEN", "s")).append('\n');
            header.append("agi_priority: 1\n");
            header.append("agi_enhanced: 0.0\n");
            header.append("agi_accountcode: \n");
            header.append("agi_threadid: 1\n\n");
            out.write(header.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                commands.add(line);
                out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        return commands;
    }

    private String answer(String command) {
        List<String> words = words(command);
        String verb = words.isEmpty() ? "" : words.get(0).toUpperCase();
        if (verb.equals("GET") && words.size() > 2 && words.get(1).equalsIgnoreCase("VARIABLE")) {
            String value = variables.get(words.get(2));
            return value == null ? "200 result=0" : "200 result=1 (" + value + ")";
        }
        if (verb.equals("GET") && words.size() > 2 && words.get(1).equalsIgnoreCase("FULL")) {
            // Only an expression that is one whole ${NAME} is answered, from the stored value of
            // NAME. Asterisk evaluates any expression and takes a further word as the channel to
            // read from; here the last word is always read.
            String expr = words.get(words.size() - 1);
            String name = expr.startsWith("${") && expr.endsWith("}") ? expr.substring(2, expr.length() - 1) : expr;
            String value = variables.get(name);
            return value == null ? "200 result=0" : "200 result=1 (" + value + ")";
        }
        if (verb.equals("SET") && words.size() > 3 && words.get(1).equalsIgnoreCase("VARIABLE")) {
            variables.put(words.get(2), words.get(3));
            return "200 result=1";
        }
        // EXEC runs nothing and always gives result 0, where Asterisk returns the application's
        // own result, or -2 when the application is not found. VERBOSE gives 0 here, but always 1
        // in Asterisk.
        if (verb.equals("EXEC") || verb.equals("ANSWER") || verb.equals("VERBOSE") || verb.equals("NOOP")) {
            return "200 result=0";
        }
        if (verb.equals("GET") && words.size() > 1 && words.get(1).equalsIgnoreCase("DATA") || verb.equals("WAIT")) {
            String key = keys.poll();
            if (key == null) {
                return "511 Command Not Permitted on a dead channel or intercepted";
            }
            return "200 result=" + (verb.equals("WAIT") ? String.valueOf((int) key.charAt(0)) : key);
        }
        if (verb.equals("STREAM") || verb.equals("SAY") || verb.equals("SET") && words.size() > 1
                && words.get(1).toUpperCase().matches("CONTEXT|EXTENSION|PRIORITY")) {
            // Nothing is played, so endpos is always 0 here.
            return "200 result=0" + (verb.equals("STREAM") ? " endpos=0" : "");
        }
        if (verb.equals("HANGUP")) {
            return "200 result=1";
        }
        return "510 Invalid or unknown command";
    }

    /** Splits a command line into words; double quotes group, backslash escapes. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
                inWord = true;
            } else if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (c == ' ' && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
