/*
 * Sends a plain-text UTF-8 email over SMTP, acting as its own javax.mail Authenticator so the
 * session obtains the stored user and password when the server asks for a login. A new Session is
 * built on every send, so changes to the host and port system properties take effect on the next
 * call. Sending blocks on the network until the server accepts or rejects the message.
 */
package com.dalritra.android.debug;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP发送文本邮件。服务器地址与端口取系统属性 gmailsender.smtp.host（默认smtp.gmail.com）与
 * gmailsender.smtp.port（默认465）；端口为465时使用SSL。
 */
public class GMailSender extends javax.mail.Authenticator {

	private String user;
	private String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * JavaMail calls this while connecting, because mail.smtp.auth is true and this object is
	 * passed to Session.getInstance.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients为逗号分隔的多个地址。
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		String host = System.getProperty("gmailsender.smtp.host", "smtp.gmail.com");
		String port = System.getProperty("gmailsender.smtp.port", "465");
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		// Only the default port switches SSL on; for any other port this property stays unset.
		if ("465".equals(port)) {
			props.setProperty("mail.smtp.ssl.enable", "true");
		}
		Session session = Session.getInstance(props, this);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits on commas, so two comma-separated addresses give two TO
		// recipients; a malformed address throws AddressException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}
