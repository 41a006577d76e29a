package pt.sibs.pay.spg2.model.objects;

/**
 * Outcome of an SPG2 call; statusCode "000" means success.
 */
public class ReturnStatus {

	private String statusCode;

	private String statusDescription;

	private String statusMsg;

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

}
