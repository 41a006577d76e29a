/*
 * Shows a payment's stored status code as the text of the matching PaymentStatus constant.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields;

import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class StatusCalcField extends AbstractCalcField {
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		EcommercePayments payment = (EcommercePayments) record;
		// Enum.valueOf throws if the stored status is null or names no constant.
		return PaymentStatus.valueOf(payment.getStatus()).toString();
	}

}
