/*
 * Stand-in server part: the mail host the app's feedback dialog sends through (SMTP on
 * 127.0.0.1:25, where stubs/hosts points the host name the app names). GreenMail takes the mail,
 * with any log-on, and each received mail goes to the server's log as "mail to <address> from
 * <address>: <subject>" followed by its text, one "  | " line per line of text.
 */
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

final class Mails {

	private Mails() {
	}

	/** Starts the SMTP host; it runs until the JVM ends. */
	static void start() {
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		UserManager users = mail.getUserManager();
		final MessageDeliveryHandler mailbox = users.getMessageDeliveryHandler();
		users.setMessageDeliveryHandler((message, to) -> {
			MimeMessage mime = message.getMessage();
			LifeServer.record("mail to " + to.getEmail() + " from "
					+ ((InternetAddress) mime.getFrom()[0]).getAddress() + ": " + mime.getSubject());
			try {
				for (String line : String.valueOf(mime.getContent()).split("\r?\n")) {
					LifeServer.record("  | " + line);
				}
			} catch (java.io.IOException e) {
				LifeServer.record("  unreadable text: " + e);
			}
			return mailbox.handle(message, to);
		});
		mail.start();
	}
}
