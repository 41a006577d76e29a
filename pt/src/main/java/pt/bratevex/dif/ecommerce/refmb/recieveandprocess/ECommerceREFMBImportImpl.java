/*
 * Payment processor that calls no provider. doInit only reports success. doProcess turns a
 * Multibanco reference payment response handed to it into a successful result with the paid
 * reference, date and amount, or leaves the payment waiting when it gets no response.
 */
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import java.util.Map;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;

public class ECommerceREFMBImportImpl extends AbstractECommerce<REFMBPaymentResponse> {

	@Override
	public REFMBPaymentResponse createProviderResponse(
			Map<String, Object> params, boolean success) {
		return null;
	}

	public PaymentExecutionResult<REFMBPaymentResponse> doInit(
			PaymentRequest payment, String businessID, String configurationId) {
		PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
		
		result.setSuccess(true);
		
		return result;
	}

	@Override
	public PaymentExecutionResult<REFMBPaymentResponse> doProcess(
			String businessID, String securityToken, String configurationId,
			REFMBPaymentResponse providerResponse) {
		PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
		// The provider's token becomes the result's security token only when none was passed in;
		// otherwise this method sets no token on the result.
		if(securityToken==null && providerResponse!=null && providerResponse.getToken()!=null){
			result.setSecurityToken(providerResponse.getToken());
		}
		// Without the reference's payment data nothing is known yet: the payment keeps waiting
		if (providerResponse == null) {
			result.setPaymentFailed(false);
			return result;
		}
		result.setSuccess(true);
		// The result's id is the paid reference, not businessID.
		result.setId(providerResponse.getReference());
		result.setTransactionDate(providerResponse.getTransactionDate());
		result.setAmmount(providerResponse.getAmount());
		
		return result;
	}

	public String getIdentifier() {
		return "ECOMMERCE_REFMB_IMPORT";
	}
	
	public String getShortIdentifier() {
		return "REFMBIMP";
	}
	
	/**
	 * Needs no configuration, so it is active for any configuration id.
	 */
	public boolean isActive(String configurationId){
		return true;
	}

}
