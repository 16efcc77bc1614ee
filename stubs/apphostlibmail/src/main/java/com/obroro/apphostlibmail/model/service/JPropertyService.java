/*
 * Stand-in for the maker's mail library (com.obroro.apphostlibmail): reads the mail settings.
 *
 * File: system property APPHOST_MAIL_SETTINGS, else the environment variable of the same name,
 * else ~/.apphost/mail.properties; read on every call, defaults when missing. Keys:
 *   smtp.host (localhost), smtp.port (3025), smtp.user, smtp.password (login only when a user is
 *   set), mail.from (apphost@localhost), iphost.alias (shown in the subjects of alerts).
 */
package com.obroro.apphostlibmail.model.service;

import com.obroro.apphostlibmail.model.entity.JProperties;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class JPropertyService {

    static final String FILE_SETTING = "APPHOST_MAIL_SETTINGS";

    public JProperties readAllProperties() {
        Properties p = new Properties();
        Path file = file();
        if (Files.isReadable(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(reader);
            } catch (IOException ex) {
                throw new IllegalStateException("Falha ao ler " + file, ex);
            }
        }
        return new JProperties(p.getProperty("smtp.host", "localhost").trim(),
                Integer.parseInt(p.getProperty("smtp.port", "3025").trim()),
                p.getProperty("smtp.user", "").trim(), p.getProperty("smtp.password", ""),
                p.getProperty("mail.from", "apphost@localhost").trim(), p.getProperty("iphost.alias"));
    }

    private static Path file() {
        String name = System.getProperty(FILE_SETTING);
        if (name == null || name.trim().isEmpty()) {
            name = System.getenv(FILE_SETTING);
        }
        return name == null || name.trim().isEmpty()
                ? Paths.get(System.getProperty("user.home"), ".apphost", "mail.properties")
                : Paths.get(name.trim());
    }
}
