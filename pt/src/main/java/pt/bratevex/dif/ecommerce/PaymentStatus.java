package pt.bratevex.dif.ecommerce;

/**
 * The status of a payment record
 */
public enum PaymentStatus {
	/** Failed */
	F,
	/** Waiting for the payment */
	W,
	/** Processed by the business */
	P,
	/** Received, waiting for the business process */
	R
}
