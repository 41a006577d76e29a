/*
 * Checks how AbstractECommerce.verifyMessage appends a new status message to the old one: a long
 * old text is cut to its last 400 characters, and an oversized result is capped at 3998.
 */
package pt.bratevex.dif.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbstractECommerceTest {

	private static String repeat(char character, int count) {
		// A new char array holds count '\0' characters, so replacing '\0' gives count copies, as
		// repeat('o', 3) gives "ooo".
		return new String(new char[count]).replace('\0', character);
	}

	@Test
	public void aStatusMessageReachingTheFieldSizeKeepsTheNewMessageAndWhatWasJustBeforeIt() {
		String newMessage = AbstractECommerce.MESSAGE_SEPARATOR + "new";

		assertEquals(repeat('o', 400) + newMessage, AbstractECommerce.verifyMessage(newMessage, repeat('o', 3995)));

		String longMessage = AbstractECommerce.MESSAGE_SEPARATOR + repeat('n', 5000);
		String kept = AbstractECommerce.verifyMessage(longMessage, "old");
		assertTrue(kept.startsWith("old" + AbstractECommerce.MESSAGE_SEPARATOR));
		assertEquals(3998, kept.length());
	}
}
