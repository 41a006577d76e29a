/*
 * Empty class whose annotations declare and register the application with id tpavirtual, to which
 * the payment details service belongs.
 */
package pt.bratevex.dif.ecommerce.entities.tpavirtual;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(id = "tpavirtual", name = "TPA Virtual ePayment Integrator", provider = "dif")
@Registrable
public class EPaymentTPAVirtualApplication {

}
