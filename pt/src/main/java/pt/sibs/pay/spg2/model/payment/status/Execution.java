package pt.sibs.pay.spg2.model.payment.status;

/**
 * Execution times of an SPG2 payment.
 */
public class Execution {

	/** ISO-8601 date and time the payment ended */
	private String endTime;

	public String getEndTime() {
		return endTime;
	}

}
