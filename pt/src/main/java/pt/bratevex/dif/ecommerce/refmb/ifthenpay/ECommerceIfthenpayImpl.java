/*
 * Plugs the Ifthenpay provider into the AbstractECommerce flow, with IfthenPayPaymentResponse as
 * the provider-specific response type. doInit reports success without using its arguments, while
 * doProcess turns a provider response into a PaymentExecutionResult. The provider is announced
 * under the ECOMMERCE_IFTHENPAY and ITPAY identifiers and is active for any configuration id.
 */
package pt.bratevex.dif.ecommerce.refmb.ifthenpay;

import java.util.Map;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;

public class ECommerceIfthenpayImpl extends AbstractECommerce<IfthenPayPaymentResponse> {

	@Override
	public IfthenPayPaymentResponse createProviderResponse(
			Map<String, Object> params, boolean success) {
		return null;
	}

	public PaymentExecutionResult<IfthenPayPaymentResponse> doInit(
			PaymentRequest payment, String businessID, String configurationId) {
		PaymentExecutionResult<IfthenPayPaymentResponse> result = new PaymentExecutionResult<IfthenPayPaymentResponse>();
		
		result.setSuccess(true);
		
		return result;
	}

	@Override
	public PaymentExecutionResult<IfthenPayPaymentResponse> doProcess(
			String businessID, String securityToken, String configurationId,
			IfthenPayPaymentResponse providerResponse) {
		PaymentExecutionResult<IfthenPayPaymentResponse> result = new PaymentExecutionResult<IfthenPayPaymentResponse>();
		// The response's token is adopted only when the caller supplied no security token, so a
		// token passed in by the caller is never replaced here.
		if(securityToken==null && providerResponse!=null && providerResponse.getToken()!=null){
			result.setSecurityToken(providerResponse.getToken());
		}
		result.setSuccess(true);
		// The payment reference from the provider becomes the result id.
		result.setId(providerResponse.getReference());
		result.setTransactionDate(providerResponse.getTransactionDate());
		result.setAmmount(providerResponse.getAmount());
		
		return result;
	}

	public String getIdentifier() {
		return "ECOMMERCE_IFTHENPAY";
	}
	
	public String getShortIdentifier() {
		return "ITPAY";
	}
	
	public boolean isActive(String configurationId){
		return true;
	}
}
