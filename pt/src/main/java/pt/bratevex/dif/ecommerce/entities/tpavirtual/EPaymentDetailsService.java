/*
 * Empty class whose annotation declares the service that the payment details stage names, in
 * application tpavirtual.
 */
package pt.bratevex.dif.ecommerce.entities.tpavirtual;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "TPA Virtual Service", application = "tpavirtual")
public class EPaymentDetailsService {

}
