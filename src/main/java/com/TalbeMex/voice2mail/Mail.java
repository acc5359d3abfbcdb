/*
 * Collects sender, recipients, subject, body and attachment paths through setters. send() then
 * validates them and builds a session whose authenticator is this object. It assembles a multipart
 * message with the body first and one part per attachment, and hands it to Transport.send. Host
 * and port can be changed any time before send().
 */
package com.TalbeMex.voice2mail;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail with a text body and file attachments over SMTP with AUTH. Port 465 is SMTP over
 * SSL; any other port is plain SMTP that switches to STARTTLS when the server offers it.
 */
public class Mail extends Authenticator {

	private final String user;
	private final String password;
	private String host = "smtp.gmail.com";
	private String port = "465";
	private String from = "";
	private String subject = "";
	private String body = "";
	private String[] to = new String[0];
	/**
	 * Pairs of file path and attachment name. They persist, so every later send() carries all
	 * attachments added so far.
	 */
	private final ArrayList<String[]> attachments = new ArrayList<String[]>();

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addAttachment(String filePath) {
		addAttachment(filePath, new File(filePath).getName());
	}

	public void addAttachment(String filePath, String fileName) {
		attachments.add(new String[] { filePath, fileName });
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Answers false when the sender, a recipient or the subject is missing; a refused login throws
	 * AuthenticationFailedException, any other SMTP or network failure MessagingException.
	 */
	public boolean send() throws Exception {
		ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress>();
		// Each entry may hold several comma-separated addresses. Null and blank entries are
		// skipped, and a malformed entry throws AddressException before the other checks run.
		for (String list : to)
			if (list != null && list.trim().length() > 0)
				for (InternetAddress address : InternetAddress.parse(list.trim()))
					recipients.add(address);
		// All checks come before any connection, so a false answer means nothing was sent.
		if (user.length() == 0 || password.length() == 0 || from.length() == 0 || recipients.isEmpty()
				|| subject.length() == 0)
			return false;

		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// Connect and read timeouts are 30 s each.
		props.put("mail.smtp.connectiontimeout", "30000");
		props.put("mail.smtp.timeout", "30000");
		if (port.trim().equals("465"))
			props.put("mail.smtp.ssl.enable", "true");
		else
			props.put("mail.smtp.starttls.enable", "true");

		MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
		msg.setFrom(new InternetAddress(from));
		msg.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[0]));
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text);
		for (String[] attachment : attachments) {
			MimeBodyPart part = new MimeBodyPart();
			// The file is read only when the message is written out, so a missing file fails in
			// Transport.send, not here or in addAttachment.
			part.setDataHandler(new DataHandler(new FileDataSource(attachment[0])));
			part.setFileName(attachment[1]);
			multipart.addBodyPart(part);
		}
		msg.setContent(multipart);
		Transport.send(msg);
		return true;
	}
}
