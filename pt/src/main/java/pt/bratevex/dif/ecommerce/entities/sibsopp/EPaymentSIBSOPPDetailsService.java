package pt.bratevex.dif.ecommerce.entities.sibsopp;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Groups the SIBS OPP and SPG 2.0 webhook stages under the "sibsopp" application id.
 */
@ServiceDefinition(name = "SIBS OPP Service", application = "sibsopp")
public class EPaymentSIBSOPPDetailsService {

}
