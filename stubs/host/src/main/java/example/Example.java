/*
 * The example: plays a business module that calls the ecommerce library. It starts, processes,
 * approves and cancels payments with the Multibanco reference import, Ifthenpay and DorleVio
 * processors, printing each record. Its argument is the partial business ID of the payments.
 * With a processor type after it (and the payment context as key=value arguments) it only starts a
 * payment with that processor; "process <business ID>" processes a payment.
 */
package example;

import java.math.BigDecimal;
import java.util.Date;

import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenPayPaymentResponse;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBPaymentResponse;
import pt.bratevex.dif.host.DIFHost;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.model.rules.PaymentRules;

public class Example {

	private static void print(String what, EcommercePayments payment) {
		System.out.println(what + ": " + payment.getBusinessId() + " [" + payment.getEcommerceProcessor() + "] status " + payment.getStatus()
				+ ", value " + payment.getPaymentValue() + ", token " + payment.getSecurityToken() + ", message: " + payment.getStatusMessage());
	}

	private static void print(String what, FlowActionResult<EcommercePayments> result) {
		if (result.getValue() != null)
			print(what + " (" + result.getResult() + ")", result.getValue());
		else
			System.out.println(what + ": " + result.getResult() + (result.getException() == null ? "" : " - " + result.getException().getMessage()));
	}

	private static PaymentRequest newRequest(IECommerceBusiness business, String amount) {
		PaymentRequest request = business.newPaymentRequest(null);
		request.setAmount(new BigDecimal(amount));
		request.setBusinessContext("example order");
		return request;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		String partialBusinessID = args.length > 0 ? args[0] : "ORDER" + System.currentTimeMillis();

		DIFHost.startup();
		IECommerceBusiness business = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class);

		if (args.length > 1 && "process".equals(args[0])) {
			EcommercePayments payment = PaymentRules.getInstance().getPaymentRecord(args[1]);
			print("Processed", DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, payment.getEcommerceProcessor()).processWebPayment(args[1]));
			System.exit(0);
		}
		if (args.length > 1) {
			PaymentRequest request = newRequest(business, "10.50");
			for (int i = 2; i < args.length; i++)
				request.getPaymentContext().put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			EcommercePayments payment = ECommerceFactory.getImplementation(args[1], null).initWebPayment(request, partialBusinessID);
			print("Started", payment);
			System.out.println("Redirect URL: " + payment.getRedirectUrl() + ", payment context: " + payment.getPaymentContext());
			System.exit(0);
		}

		// A Multibanco reference whose payment arrives in the imported file
		IECommerce<REFMBPaymentResponse> refmb = (IECommerce<REFMBPaymentResponse>) ECommerceFactory.getImplementation("ECOMMERCE_REFMB_IMPORT", null);
		EcommercePayments payment = refmb.initWebPayment(newRequest(business, "10.50"), partialBusinessID);
		print("Started", payment);
		REFMBPaymentResponse reference = new REFMBPaymentResponse();
		reference.setReference("123456789");
		reference.setAmount(new BigDecimal("10.50"));
		reference.setTransactionDate(new Date());
		payment = refmb.processWebPayment(payment.getBusinessId(), null, reference);
		print("Processed", payment);

		// An Ifthenpay reference for the same business ID, paid with another amount
		IECommerce<IfthenPayPaymentResponse> ifthenpay = (IECommerce<IfthenPayPaymentResponse>) ECommerceFactory.getImplementation("ECOMMERCE_IFTHENPAY", null);
		payment = ifthenpay.initWebPayment(newRequest(business, "20.00"), partialBusinessID);
		print("Started", payment);
		IfthenPayPaymentResponse notification = new IfthenPayPaymentResponse();
		notification.setReference("987654321");
		notification.setAmount(new BigDecimal("19.00"));
		notification.setTransactionDate(new Date());
		payment = ifthenpay.processWebPayment(payment.getBusinessId(), null, notification);
		print("Processed", payment);

		// DorleVio payments approved and cancelled by an administrator
		IECommerce<?> dorlevio = ECommerceFactory.getImplementation("ECOMMERCE_DORLEVIO", null);
		EcommercePayments approved = dorlevio.initWebPayment(newRequest(business, "30.00"), partialBusinessID);
		print("Started", approved);
		print("Approved", PaymentFlow.getInstance().approvePayment(approved.getId(), approved.getSecurityToken(), "example"));
		EcommercePayments cancelled = dorlevio.initWebPayment(newRequest(business, "40.00"), partialBusinessID);
		print("Started", cancelled);
		print("Cancelled", PaymentFlow.getInstance().cancelPaymentByBusinessID(cancelled.getBusinessId(), "example"));
		print("Cancelling the approved one", PaymentFlow.getInstance().cancelPayment(approved.getId(), "example"));
		System.exit(0);
	}
}
