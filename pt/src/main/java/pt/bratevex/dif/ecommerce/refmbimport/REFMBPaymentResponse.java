package pt.bratevex.dif.ecommerce.refmbimport;

import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenPayPaymentResponse;

/**
 * Payment response for imported MB references, reusing the ifthenpay response fields.
 */

public class REFMBPaymentResponse extends IfthenPayPaymentResponse {

}
