package com.mivaro.mobile.life.ui.more.mail;

import com.mivaro.mobile.sdk.helper.LogX;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP to the server named in the info object. Blocking: call it off
 * the main thread.
 */
public class MultiMailsender {

	/**
	 * Sends one text mail. The to-address may hold several addresses separated by commas.
	 * @return true if the server accepted the mail, false on any failure
	 */
	public boolean sendTextMail(MultiMailSenderInfo mailInfo) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", mailInfo.mailServerHost);
			props.put("mail.smtp.port", mailInfo.mailServerPort);
			props.put("mail.smtp.auth", String.valueOf(mailInfo.validate));
			final String userName = mailInfo.userName;
			final String password = mailInfo.password;
			// Asked for the account only when validate turns SMTP AUTH on.
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			});

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(mailInfo.fromAddress));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailInfo.toAddress));
			message.setSubject(mailInfo.subject, "UTF-8");
			message.setSentDate(new Date());
			message.setText(mailInfo.content, "UTF-8");
			Transport.send(message);
			return true;
		} catch (Exception e) {
			LogX.je(this, e);
			return false;
		}
	}

	/**
	 * Server, account and message of one mail.
	 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private String mailServerPort;
		/** Whether to log on to the server (SMTP AUTH) with userName and password. */
		private boolean validate;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
