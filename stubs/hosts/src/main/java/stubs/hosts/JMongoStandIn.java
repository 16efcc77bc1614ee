/*
 * Stand-in for the MongoDB server of the recording programs (004_recording, 006_record):
 * in-memory mongo-java-server on 127.0.0.1:27001 with a real SCRAM-SHA-1 login for the user
 * recordingUser (password as 004's JMongoService names it) on the database recording.
 * Connections that have not logged in may only run the handshake commands.
 */
package stubs.hosts;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class JMongoStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 27001;
    public static final String DATABASE = "recording";
    public static final String USER = "recordingUser";
    public static final String PASSWORD = "<MONGO_PASSWORD>";

    private static final int ITERATIONS = 4096;
    private static final List<String> OPEN_COMMANDS = List.of("ismaster", "hello", "buildinfo",
            "saslstart", "saslcontinue", "whatsmyuri", "ping", "getlasterror", "endsessions");

    private final int port;
    private MongoServer server;

    public JMongoStandIn(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        JMongoStandIn stub = new JMongoStandIn(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        stub.start();
        System.out.println("MongoDB stand-in em " + HOST + ":" + stub.port + " (Ctrl+C para parar)");
    }

    public void start() {
        server = new MongoServer(new ScramBackend());
        server.bind(HOST, port);
    }

    public void stop() {
        if (server != null) {
            server.shutdownNow();
            server = null;
        }
    }

    /** Memory backend that answers saslStart/saslContinue as a SCRAM-SHA-1 server. */
    private static class ScramBackend extends MemoryBackend {

        private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();
        private final Map<Channel, Boolean> loggedIn = new ConcurrentHashMap<>();
        private final SecureRandom random = new SecureRandom();

        @Override
        public Document handleCommand(Channel channel, String db, String command, Document query) {
            String name = command.toLowerCase();
            if (name.equals("saslstart")) {
                return saslStart(channel, db, query);
            }
            if (name.equals("saslcontinue")) {
                return saslContinue(channel, query);
            }
            if (!OPEN_COMMANDS.contains(name) && !loggedIn.containsKey(channel)) {
                throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
            }
            return super.handleCommand(channel, db, command, query);
        }

        @Override
        public QueryResult handleQuery(MongoQuery query) {
            if (!loggedIn.containsKey(query.getChannel())) {
                throw new MongoServerError(13, "Unauthorized", "query requires authentication");
            }
            return super.handleQuery(query);
        }

        @Override
        public void handleClose(Channel channel) {
            conversations.remove(channel);
            loggedIn.remove(channel);
            super.handleClose(channel);
        }

        private Document saslStart(Channel channel, String db, Document query) {
            // Only the SCRAM-SHA-1 mechanism is accepted here, while a MongoDB server also offers
            // SCRAM-SHA-256 to users that hold credentials for it.
            if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
                throw authFailed();
            }
            // client-first-message: "n,,n=<user>,r=<client nonce>"
            String clientFirst = payload(query);
            if (!clientFirst.startsWith("n,,")) {
                throw authFailed();
            }
            String clientFirstBare = clientFirst.substring(3);
            Map<String, String> attrs = attributes(clientFirstBare);
            // The one account is fixed in code: any user other than USER, or a login against any
            // database other than DATABASE, fails. A MongoDB server instead looks the name up
            // among the users it stores for the database given.
            if (!DATABASE.equals(db) || !USER.equals(attrs.get("n")) || attrs.get("r") == null) {
                throw authFailed();
            }
            // A fresh random salt is drawn on every saslStart. A MongoDB server uses the salt
            // stored with the user's credentials, so it sends the same salt each time. Login still
            // succeeds, because the client derives its salted password anew from whatever salt and
            // iteration count this server-first message carries.
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            byte[] serverNonce = new byte[24];
            random.nextBytes(serverNonce);
            String nonce = attrs.get("r") + Base64.getEncoder().encodeToString(serverNonce);
            String serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
            conversations.put(channel, new String[]{clientFirstBare, serverFirst, nonce, Base64.getEncoder().encodeToString(salt)});
            return reply(false, serverFirst);
        }

        private Document saslContinue(Channel channel, Document query) {
            String[] conversation = conversations.remove(channel);
            if (conversation == null) {
                if (loggedIn.containsKey(channel)) {
                    return reply(true, "");
                }
                throw authFailed();
            }
            // client-final-message: "c=biws,r=<nonce>,p=<proof>"
            String clientFinal = payload(query);
            int proofAt = clientFinal.lastIndexOf(",p=");
            if (proofAt < 0) {
                throw authFailed();
            }
            String withoutProof = clientFinal.substring(0, proofAt);
            Map<String, String> attrs = attributes(withoutProof);
            if (!conversation[2].equals(attrs.get("r"))) {
                throw authFailed();
            }
            try {
                byte[] salted = saltedPassword(Base64.getDecoder().decode(conversation[3]));
                String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
                byte[] clientKey = hmac(salted, "Client Key");
                byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
                byte[] clientSignature = hmac(storedKey, authMessage);
                byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
                if (proof.length != clientSignature.length) {
                    throw authFailed();
                }
                byte[] givenKey = new byte[proof.length];
                for (int i = 0; i < proof.length; i++) {
                    givenKey[i] = (byte) (proof[i] ^ clientSignature[i]);
                }
                if (!MessageDigest.isEqual(storedKey, MessageDigest.getInstance("SHA-1").digest(givenKey))) {
                    throw authFailed();
                }
                byte[] serverSignature = hmac(hmac(salted, "Server Key"), authMessage);
                loggedIn.put(channel, Boolean.TRUE);
                return reply(true, "v=" + Base64.getEncoder().encodeToString(serverSignature));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw authFailed();
            }
        }

        /** Mongo's SCRAM-SHA-1 uses hex(MD5("user:mongo:password")) as the password. */
        private static byte[] saltedPassword(byte[] salt) throws GeneralSecurityException {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((USER + ":mongo:" + PASSWORD).getBytes(StandardCharsets.UTF_8));
            PBEKeySpec spec = new PBEKeySpec(HexFormat.of().formatHex(md5).toCharArray(), salt, ITERATIONS, 160);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        }

        private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        }

        private static String payload(Document query) {
            Object payload = query.get("payload");
            byte[] data = payload instanceof BinData ? ((BinData) payload).getData()
                    : payload instanceof byte[] ? (byte[]) payload : String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
            return new String(data, StandardCharsets.UTF_8);
        }

        private static Map<String, String> attributes(String message) {
            Map<String, String> attrs = new ConcurrentHashMap<>();
            Arrays.stream(message.split(",")).filter(part -> part.length() > 2 && part.charAt(1) == '=')
                    .forEach(part -> attrs.put(part.substring(0, 1), part.substring(2)));
            return attrs;
        }

        private static Document reply(boolean done, String payload) {
            Document reply = new Document("conversationId", 1);
            reply.put("done", done);
            reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
            reply.put("ok", 1.0);
            return reply;
        }

        private static MongoServerError authFailed() {
            return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
        }
    }
}
