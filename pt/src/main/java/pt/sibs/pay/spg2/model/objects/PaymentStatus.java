package pt.sibs.pay.spg2.model.objects;

/**
 * Reordering these constants changes their ordinal() values and compareTo order.
 */
public enum PaymentStatus {

	/** Success **/
	Success,
	/** Partial Success **/
	Partial,
	/** Payment declined **/
	Declined,
	/** In processing **/
	InProcessing,
	/** Pending **/
	Pending,
	/** Timeout **/
	Timeout,
	/** Error in the Payment **/
	Error
	
}
