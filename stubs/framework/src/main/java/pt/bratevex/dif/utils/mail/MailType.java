/*
 * Stand-in for the DIF framework's MailType: the kind of body a mail has.
 */
package pt.bratevex.dif.utils.mail;

/**
 * The kind of body a mail has
 */
public enum MailType {
	HTML
}
