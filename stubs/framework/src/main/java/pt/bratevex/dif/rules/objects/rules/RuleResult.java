/*
 * Stand-in for the DIF rule result: whether the rule passed, its value and its exception.
 */
package pt.bratevex.dif.rules.objects.rules;

public class RuleResult<T> {

	private boolean success;
	private T result;
	private Exception exception;

	public RuleResult(boolean success) {
		this.success = success;
	}

	public RuleResult(boolean success, T result) {
		this.success = success;
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
		this.success = false;
	}
}
