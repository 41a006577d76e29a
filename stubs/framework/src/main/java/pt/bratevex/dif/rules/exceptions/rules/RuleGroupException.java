/*
 * Stand-in for the DIF rules exception RuleGroupException.
 */
package pt.bratevex.dif.rules.exceptions.rules;

public class RuleGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleGroupException(String message) {
		super(message);
	}

	public RuleGroupException(Throwable cause) {
		super(cause);
	}
}
