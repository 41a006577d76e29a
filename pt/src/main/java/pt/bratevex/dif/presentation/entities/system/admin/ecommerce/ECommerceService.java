package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

/**
 * Service ECommerce
 */
@ServiceDefinition(
	id = "ecommerceservice",
	name = "ECommerce Service",
	application = "difadmin"
)
@AccessControl(
	groups = "Administrators"
)
public class ECommerceService {

}
