package pt.bratevex.dif.ecommerce.entities.sibsopp;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

/**
 * The id must match the application named by EPaymentSIBSOPPDetailsService.
 */
@ApplicationDefinition(id = "sibsopp", name = "SIBS OPP ePayment Integrator", provider = "dif")
@Registrable
public class EPaymentSIBSOPPApplication {

}
