/*
 * Looks up every IPaymentBusinessDetailsCalcField implementation in DIFIoCRegistry, either to
 * register each one's field names as calculated fields on a grid response or to return the list
 * itself.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import java.util.List;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.AbstractJSONResponseDataSetGrid;

public class AbstractPaymentBusinessDetails {

	public void addPaymentBusinessDetailsToGrid(AbstractJSONResponseDataSetGrid response) {

		List<IPaymentBusinessDetailsCalcField> paymentBusinessDetailsCalcFieldsImpl = DIFIoCRegistry.getRegistry().getImplementations(
				IPaymentBusinessDetailsCalcField.class);

		if (paymentBusinessDetailsCalcFieldsImpl != null && paymentBusinessDetailsCalcFieldsImpl.size() > 0) {
			for (IPaymentBusinessDetailsCalcField paymentBusinessDetailsCalcField : paymentBusinessDetailsCalcFieldsImpl) {
				// An implementation is added once for each field name it returns, so one naming
				// two fields is registered twice under different names; a null entry or one with
				// no fields adds nothing.
				if (paymentBusinessDetailsCalcField != null && paymentBusinessDetailsCalcField.getFields().size() > 0) {
					for (String field : paymentBusinessDetailsCalcField.getFields()) {
						response.addCalculatedField(field, paymentBusinessDetailsCalcField);
					}
				}
			}
		}

	}

	/**
	 * Each call queries the registry again; nothing is cached here.
	 */
	public List<IPaymentBusinessDetailsCalcField> getPaymentBusinessDetails() {
		return DIFIoCRegistry.getRegistry().getImplementations(
				IPaymentBusinessDetailsCalcField.class);
	}

}
