/*
 * Stand-in for the DIF framework's MailAction: a mail to send, given to the mail pool.
 */
package pt.bratevex.dif.utils.mail;

/**
 * A mail to send
 */
public class MailAction {

	private String addressTo;

	private String subject;

	private String body;

	private MailType type;

	/**
	 * @return the addresses to send to, separated by commas or semicolons
	 */
	public String getAddressTo() {
		return addressTo;
	}

	/**
	 * @param addressTo the addresses to send to, separated by commas or semicolons
	 */
	public void setAddressTo(String addressTo) {
		this.addressTo = addressTo;
	}

	/**
	 * @return the subject line
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject the subject line
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the body, of the mail's type
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body the body, of the mail's type
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the kind of body
	 */
	public MailType getType() {
		return type;
	}

	/**
	 * @param type the kind of body
	 */
	public void setType(MailType type) {
		this.type = type;
	}
}
