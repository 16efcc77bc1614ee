/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): the users that
 * the sign-in service knows, read from a local properties file.
 *
 * Where: system property "apphost.auth.users", else environment variable APPHOST_AUTH_USERS, else
 * ~/.apphost/auth-users.properties. A missing file means no users (every login is refused).
 * The file is read again when it changes on disk; a password change is written back to it.
 * Issued tokens are kept in "<users file>.tokens" (token=e-mail), where every program that reads
 * the same users file finds them.
 *
 * Format, one group of keys per user (n = any number or word):
 *   user.<n>.email=recepcao@hotel.example      login of the user
 *   user.<n>.password=senha                    plain text
 *   user.<n>.name=Recepção
 *   user.<n>.roles=ROLE_ADMIN                  ERole names separated by commas, first one decides access
 *   user.<n>.tags=recepcao,governanca          optional
 *   user.<n>.extension=1001                    optional
 */
package com.obroro.apphostauthclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JUserStore {

    static final String FILE_PROPERTY = "apphost.auth.users";
    static final String FILE_ENV = "APPHOST_AUTH_USERS";

    private static final Logger LOGGER = LoggerFactory.getLogger(JUserStore.class);
    private static final Map<Path, JUserStore> STORES = new ConcurrentHashMap<>();

    private final Path file;
    private final Properties properties = new Properties();
    private long loadedModified = Long.MIN_VALUE;

    private JUserStore(Path file) {
        this.file = file;
    }

    static JUserStore get() {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null || name.trim().isEmpty()) {
            name = System.getenv(FILE_ENV);
        }
        Path path = (name == null || name.trim().isEmpty())
                ? Paths.get(System.getProperty("user.home"), ".apphost", "auth-users.properties")
                : Paths.get(name.trim());
        return STORES.computeIfAbsent(path.toAbsolutePath(), JUserStore::new);
    }

    synchronized List<JUser> all() {
        reloadIfChanged();
        List<JUser> users = new ArrayList<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".email")) {
                users.add(read(key.substring(0, key.length() - "email".length())));
            }
        }
        users.sort((a, b) -> a.getEmail().compareToIgnoreCase(b.getEmail()));
        return users;
    }

    synchronized Optional<JUser> find(String email) {
        return all().stream().filter(u -> u.getEmail().equalsIgnoreCase(email.trim())).findFirst();
    }

    synchronized boolean updatePassword(String email, String password) throws IOException {
        if (email == null) {
            return false;
        }
        reloadIfChanged();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".email") && properties.getProperty(key).trim().equalsIgnoreCase(email.trim())) {
                properties.setProperty(key.substring(0, key.length() - "email".length()) + "password", password);
                try (OutputStream out = Files.newOutputStream(file)) {
                    properties.store(out, "Users of the sign-in stand-in (apphostauthclient)");
                }
                loadedModified = Files.getLastModifiedTime(file).toMillis();
                LOGGER.info("Senha alterada para o usuário {}", email);
                return true;
            }
        }
        return false;
    }

    void addToken(String token, String email) throws IOException {
        Files.write(tokenFile(), (token + "=" + email + System.lineSeparator()).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    /** The e-mail of the user the token was issued to, or null. */
    String tokenEmail(String token) throws IOException {
        Properties tokens = new Properties();
        if (Files.exists(tokenFile())) {
            try (InputStream in = Files.newInputStream(tokenFile())) {
                tokens.load(in);
            }
        }
        return tokens.getProperty(token);
    }

    private Path tokenFile() {
        return file.resolveSibling(file.getFileName() + ".tokens");
    }

    /** The user as the service hands it out: everything but the password. */
    JUser publicCopy(JUser user) {
        return new JUser(user.getName(), user.getEmail(), new ArrayList<>(user.getUserRole()), user.getTag(), user.getExtension());
    }

    private JUser read(String prefix) {
        List<ERole> roles = new ArrayList<>();
        for (String role : properties.getProperty(prefix + "roles", "").split(",")) {
            if (!role.trim().isEmpty()) {
                roles.add(ERole.valueOf(role.trim()));
            }
        }
        JUser user = new JUser(properties.getProperty(prefix + "name", "").trim(), properties.getProperty(prefix + "email").trim(),
                roles, properties.getProperty(prefix + "tags"), properties.getProperty(prefix + "extension"));
        user.setPassword(properties.getProperty(prefix + "password"));
        return user;
    }

    private void reloadIfChanged() {
        try {
            long modified = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : -1;
            if (modified == loadedModified) {
                return;
            }
            properties.clear();
            if (modified < 0) {
                LOGGER.warn("Arquivo de usuários {} não encontrado: nenhum usuário cadastrado", file);
            } else {
                try (InputStream in = Files.newInputStream(file)) {
                    properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            loadedModified = modified;
        } catch (IOException ex) {
            LOGGER.error("Falha ao ler o arquivo de usuários " + file, ex);
        }
    }
}
