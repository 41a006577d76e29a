package pt.bratevex.dif.ecommerce.entities;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(id = "difepayment", name = "DIF ePayment Services", provider = "dif")
public class EPaymentApplication {
	
}
