/*
 * Shows a payment's business id in a grid column, adding the security token for one processor
 * type.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields;

import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.ECommerceImplementations;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class BusinessIDCalc extends AbstractCalcField {
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		EcommercePayments payment = (EcommercePayments) record;
		// The processor name is matched ignoring case; for example, business id B1 with token abc
		// shows as "B1 (#abc)".
		if(payment.getEcommerceProcessor().equalsIgnoreCase(ECommerceImplementations.ECOMMERCE_TPA_VIRTUAL)){
			return payment.getBusinessId()+" (#"+payment.getSecurityToken()+")";
		}
		return payment.getBusinessId();
	}

}
