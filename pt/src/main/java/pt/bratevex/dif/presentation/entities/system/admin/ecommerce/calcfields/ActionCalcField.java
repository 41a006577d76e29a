/*
 * Renders the action column of a payments grid: each row gets approve and/or cancel links chosen
 * by the payment's status, and the page gets one JavaScript function, updatePagamento, that those
 * links call. After the user confirms in a yes/no dialog, that function writes the proposed status
 * into the row's 'action' field in the client-side store extvar_payments_store, so the change goes
 * wherever that store sends it rather than being sent from here. Rows whose status is neither W
 * nor R show a single dash.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class ActionCalcField extends AbstractCalcField {

	IDIFContext				context;
	/**
	 * Texts keyed by name; this class reads confirmChangesTitle, confirmChanges, approvePayment
	 * and cancelPayment, and a missing key is concatenated as the text null.
	 */
	Map<String, String>		stageMessages;


	public ActionCalcField(Map<String, String> stageMessages, IDIFContext context) {
		super();
		this.stageMessages = stageMessages;
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		// Keeps whatever the base class contributes and appends the updatePagamento script to that
		// same list.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("updatePagamento");
		StringBuffer snippet = new StringBuffer();
		snippet.append("function updatePagamento(id,businessID, newStatus, descOperation, statusMessage){\n");
		snippet.append("    Ext.Msg.show({\n");
		snippet.append("            title: '" + stageMessages.get("confirmChangesTitle") + "',\n");
		snippet.append("            width:500,\n");
		snippet.append("            height:200,\n");
		snippet.append("            icon: Ext.Msg.QUESTION,\n");
		snippet.append("            buttons: Ext.MessageBox.YESNO,\n");
		// The confirmChanges text may hold the placeholder ${operation}; the script replaces it
		// with the link's descOperation argument, which getValue fills with the approvePayment or
		// cancelPayment text.
		snippet.append("            msg: '" + stageMessages.get("confirmChanges") + "'.replace('${operation}',descOperation), \n");
		snippet.append("            fn : function(resp){\n");
		snippet.append("                if (resp==\"yes\"){\n");
		// getById receives payment.getId() from the link, so the store must key its records by
		// that id for the row to be found.
		snippet.append("                    var record = extvar_payments_store.getById(id);\n");
		snippet.append("                    record.beginEdit();\n");
		snippet.append("                    record.set('action', newStatus);\n");
		snippet.append("                    record.endEdit();\n");
		snippet.append("                }\n");
		snippet.append("            }\n");
		snippet.append("    });\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());	
		contributions.add(jsDocumentContribution);	
		return contributions;
	}

	@Override
	public String getOrderByField() {
		return null;
	}


	@Override
	public String getValue(Object record, String calcFieldID) {
		String result = "-";
		EcommercePayments payment = (EcommercePayments) record;
		// The gateway is resolved from the payment's processor name, but it is only consulted for
		// W rows, to decide whether cancelling is offered.
		IECommerce<?> impl = (IECommerce<?>)DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, payment.getEcommerceProcessor()); 
		

		if (PaymentStatus.W.name().equals(payment.getStatus())) {
			// For a W row with id 42 and business id B1, this link runs updatePagamento(42,'B1',
			// 'P', '<approvePayment text>'), proposing status P.
			result = TagLibUtils.getLink(
			    "javascript:updatePagamento(" + payment.getId() + ",'" + payment.getBusinessId() + "', '" + PaymentStatus.P.name() + "', '"
			        + stageMessages.get("approvePayment") + "')", null, stageMessages.get("approvePayment"), stageMessages.get("approvePayment"), null, null);
			
			// The cancel link, with target status F, is added only when the processor reports that
			// it can cancel payments.
			if(impl.canCancelPayments()){
				result += " | " + 
			    TagLibUtils.getLink(
				    "javascript:updatePagamento("+payment.getId()+",'" + payment.getBusinessId() + "', '" + PaymentStatus.F.name() + "', '" + stageMessages.get("cancelPayment") + "')",
				    null, 
				    stageMessages.get("cancelPayment"), 
				    stageMessages.get("cancelPayment"),
				    null, 
				    null);
			}
		} else if (PaymentStatus.R.name().equals(payment.getStatus())) {
			// R rows always get both links, without asking the gateway.
			result = 
			    TagLibUtils.getLink(
			        "javascript:updatePagamento(" + payment.getId() + ",'" + payment.getBusinessId() + "', '" + PaymentStatus.P.name() + "', '" + stageMessages.get("approvePayment")
			            + "')", null, stageMessages.get("approvePayment"), stageMessages.get("approvePayment"), null, null);
			result += 
			    " | " + 
			    TagLibUtils.getLink(
			        "javascript:updatePagamento("+payment.getId()+",'" + payment.getBusinessId() + "', '" + PaymentStatus.F.name() + "', '"
			            + stageMessages.get("cancelPayment") + "')", null, stageMessages.get("cancelPayment"), stageMessages.get("cancelPayment"), null, null);
		}
		return result;
	}

}
