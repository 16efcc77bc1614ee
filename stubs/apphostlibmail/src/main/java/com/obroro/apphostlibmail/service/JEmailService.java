/*
 * Stand-in for the maker's mail library (com.obroro.apphostlibmail): sends HTML mail through the
 * SMTP server of the mail settings (JPropertyService).
 */
package com.obroro.apphostlibmail.service;

import com.obroro.apphostlibmail.model.JServiceLocator;
import com.obroro.apphostlibmail.model.entity.JProperties;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class JEmailService {

    private static final JEmailService INSTANCE = new JEmailService();

    private JEmailService() {
    }

    public static JEmailService getInstance() {
        return INSTANCE;
    }

    public void sendHtmlMessage(String to, String subject, String html) throws MessagingException {
        JProperties settings = JServiceLocator.getPropertyService().readAllProperties();
        Properties props = new Properties();
        props.put("mail.smtp.host", settings.getSmtpHost());
        props.put("mail.smtp.port", String.valueOf(settings.getSmtpPort()));
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        boolean auth = !settings.getSmtpUser().isEmpty();
        props.put("mail.smtp.auth", String.valueOf(auth));
        Session session = auth
                ? Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(settings.getSmtpUser(), settings.getSmtpPassword());
                    }
                })
                : Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(settings.getFrom()));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setContent(html, "text/html; charset=UTF-8");
        Transport.send(message);
    }
}
