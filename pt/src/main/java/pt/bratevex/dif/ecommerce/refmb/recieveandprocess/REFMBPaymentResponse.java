/*
 * Reuses the Ifthenpay payment response unchanged under the receive-and-process package.
 */
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenPayPaymentResponse;

public class REFMBPaymentResponse extends IfthenPayPaymentResponse {
	
}
