/*
 * The example's payment page: plays the business module's page that starts a TPA Virtual payment,
 * puts it in the session and sends the browser on to the payment details page, as a business
 * module does; the customer comes back here with processPayment=true and the payment is processed.
 */
package example;

import java.math.BigDecimal;

import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.model.data.dif.EcommercePayments;

@StageDefinition(id = "ExampleTPAVirtualPayment", name = "Example TPA Virtual payment", service = "examplepayments")
public class ExampleTPAVirtualPayment {

	@Context
	protected IDIFContext context;

	@Parameter
	protected String processPayment;

	@Execute
	public void execute() throws Exception {
		IECommerce<?> tpaVirtual = ECommerceFactory.getImplementation("ECOMMERCE_TPAVIRTUAL", null);
		EcommercePayments record;

		if ("true".equals(processPayment)) {
			record = tpaVirtual.processWebPayment(((EcommercePayments) context.getSession().getAttribute("paymentRecord")).getBusinessId());
		} else {
			PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(context);
			request.setAmount(new BigDecimal("10.50"));
			request.setReturnURL("ExampleTPAVirtualPayment");
			record = tpaVirtual.initWebPayment(request, "EXAMPLE-TPA");
			context.getSession().addAttribute("paymentRequest", request);
			context.getSession().addAttribute("paymentRecord", record);
			context.addHTTPHeader("Refresh", "0; url=" + record.getRedirectUrl());
		}
		context.addHTTPHeader("X-Payment", record.getBusinessId() + " " + record.getStatus());
	}
}
