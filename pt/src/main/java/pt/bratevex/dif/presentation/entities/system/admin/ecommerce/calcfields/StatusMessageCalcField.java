/*
 * Adds a status-message icon to each payments grid row and the page script that the icon calls.
 * Clicking the icon runs showStatusMessage with the payment id. The script reads statusMessage
 * from that row in extvar_payments_store and turns it into HTML. It writes the result into the
 * element paymentStatusMessage and then calls funcpaymentStatusMessageDialog, which the page must
 * define to show the message.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class StatusMessageCalcField extends AbstractCalcField {

	IDIFContext				context;
	/**
	 * Texts keyed by name; only statusMessage is read here, and it serves as both the alt and the
	 * title of the icon.
	 */
	Map<String, String>		stageMessages;


	public StatusMessageCalcField(Map<String, String> stageMessages, IDIFContext context) {
		super();
		this.stageMessages = stageMessages;
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("showStatusMessage");
		StringBuffer snippet = new StringBuffer();
		snippet.append("function showStatusMessage(id){\n");
		snippet.append("    var record = extvar_payments_store.getById(id);\n");
		snippet.append("    var msg = record.data.statusMessage; \n");
		// PaymentFlow appends each note after MESSAGE_SEPARATOR, so splitting on it puts each note
		// on its own line.
		snippet.append("    if( msg != '' && msg.indexOf('"+AbstractECommerce.MESSAGE_SEPARATOR+"') != -1){\n ");
		snippet.append("        var parts = msg.split('"+AbstractECommerce.MESSAGE_SEPARATOR+"'); \n");
		snippet.append("        for (var i = 0; i < parts.length; i++) { \n");
		// Each part is HTML-encoded before the join, so the message text shows literally while the
		// inserted <br /> tags stay markup; encoding after the join would escape the breaks too.
		snippet.append("            parts[i] = Ext.util.Format.htmlEncode(parts[i]); \n");
		snippet.append("        } \n");
		snippet.append("        msg = parts.join('<br />'); \n"); 
		snippet.append("    } else { \n");
		snippet.append("        msg = Ext.util.Format.htmlEncode(msg); \n");
		snippet.append("    } \n");
		snippet.append("    Ext.get('paymentStatusMessage').dom.innerHTML = msg; \n");
		snippet.append("    funcpaymentStatusMessageDialog(); \n");
		snippet.append("} \n");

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
		EcommercePayments payment = (EcommercePayments) record;
		// The payment id is written unquoted into the onclick call, matching the numeric id the
		// script passes to getById.
		return "<img src=\"img/icon_customize_s.png\"class=\"pointerCursor\" "+
			"alt=\""+stageMessages.get("statusMessage")+"\" "+
			"title=\""+stageMessages.get("statusMessage")+"\" "+
			"onclick=\"showStatusMessage("+payment.getId()+")\" />";
		
	}

}
