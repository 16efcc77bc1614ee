/*
 * Holds fixed mail account fields and builds SMTP connection settings in its constructor, in a
 * local Properties object that no field keeps. sendEmail answers true whatever it is given, and
 * sendRecoveryEmail composes an HTML recovery notice and then creates a new instance, reporting
 * false only if that throws.
 */
package com.obroro.apphost.hotel.util;

import java.util.Properties;

public class JSendEmail {

	final String username = "SMTP_USERNAME";
	final String password = "SMTP_PASSWORD";
	final String fromEmail = "TimeCoach <contact@mail.example>";

	public JSendEmail() {

		Properties props = new Properties();
		props.put("mail.smtp.host", "smtplw.com.br");
		props.put("mail.smtp.socketFactory.port", "465");
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", "587");
	}

	/**
	 * Returns true for any arguments; neither the arguments nor the fields are read.
	 */
	public boolean sendEmail(String subjectMessage, String sendMessage, String toEmail) {

		return true;
	}

	private boolean sendRecoveryEmail() {

		boolean result;

		try {
			// result is set to true before any work, so it becomes false only if building the
			// message or the new instance throws.
			result = true;

			// Builds the recovery notice as a single HTML string with inline styles and a centred
			// call-to-action table.
			String message = "<p class=\"size-22\" lang=\"x-size-22\" style=\"text-align: left;\"><span style=\"color: #777777;\"><strong>Senha recuperada!</strong></span></p>"
					+ "<p style=\"text-align: justify;\"><span style=\"color: #777777;\">Segue abaixo sua nova senha.</span></p>"
					+ "<br/></p><p style=\"color: #777777;\"><strong>Senha:</strong> <span style=\"font-size: 8pt;\"><em> (Senha gerada de forma automática)</em></span>"
					+ "</p>"
					+ "<table style=\"background-color: #0FB3BB; border: 1px solid #0FB3BB; border-radius: 5px;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\"><tbody><tr><td style=\"color: #ffffff; font-family: Helvetica, Arial, sans-serif; font-size: 14px; font-weight: bold; letter-spacing: -0.5px; line-height: 150%; padding: 5px 100px; text-align: center;\" align=\"center\" valign=\"middle\"><strong style=\"color: #ffffff; text-decoration: none;\">TimeCoach | ACESSE AGORA</strong></td></tr></tbody></table>&nbsp;&nbsp;"
					+ "<p style=\"text-align: center;\"></p>";

			// Creating an instance only reruns the constructor's property setup; the new object is
			// not kept.
			new JSendEmail();
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

}
