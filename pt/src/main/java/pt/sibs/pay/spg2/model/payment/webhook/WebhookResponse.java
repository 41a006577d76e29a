package pt.sibs.pay.spg2.model.payment.webhook;

/**
 * Answer sent back to an SPG2 webhook notification.
 */
public class WebhookResponse {

	/** Id of the notification being answered */
	private String notificationID;

	private String statusCode;

	/** "Success" or "Failure" */
	private String statusMsg;

	public void setNotificationID(String notificationID) {
		this.notificationID = notificationID;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

}
