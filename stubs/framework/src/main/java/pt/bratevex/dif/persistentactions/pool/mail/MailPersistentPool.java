/*
 * Stand-in for the DIF framework's MailPersistentPool: instead of sending, writes each mail to an
 * outbox folder (setting "dif.mail.outbox", default "target/outbox"), one text file per
 * mail with its addresses, subject and body.
 */
package pt.bratevex.dif.persistentactions.pool.mail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The pool that mails are given to
 */
public class MailPersistentPool {

	private static final MailPersistentPool pool = new MailPersistentPool();

	private final AtomicLong mailCount = new AtomicLong();

	/**
	 * @return the mail pool
	 */
	public static MailPersistentPool getPool() {
		return pool;
	}

	/**
	 * Puts the mail in the outbox folder, as a ".html" file for HTML mails and ".eml" otherwise,
	 * and returns when it is written.
	 *
	 * @return the mail given
	 * @throws InternalFrameworkException when the mail cannot be written
	 */
	public MailAction addActionWaitIfEmpty(MailAction mail) throws InternalFrameworkException {
		Path outbox = Paths.get(PropertiesConfigurations.getSettings().getProperty("dif.mail.outbox", "target/outbox"));
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + mailCount.incrementAndGet()
				+ (mail.getType() == MailType.HTML ? ".html" : ".eml");
		String text = "To: " + mail.getAddressTo() + "\nSubject: " + mail.getSubject() + "\n\n" + mail.getBody() + "\n";

		try {
			Files.createDirectories(outbox);
			Files.write(outbox.resolve(name), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new InternalFrameworkException("The mail could not be written to the outbox " + outbox, e);
		}
		DIFLogger.getLogger().info("Mail \"" + mail.getSubject() + "\" to " + mail.getAddressTo() + " written to " + outbox.resolve(name));

		return mail;
	}
}
