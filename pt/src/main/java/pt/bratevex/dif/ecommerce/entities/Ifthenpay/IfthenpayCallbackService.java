package pt.bratevex.dif.ecommerce.entities.Ifthenpay;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Service that allows Ifthenpay callback
 */
@ServiceDefinition(name = "Ifthenpay Payment Callback Service", application = "ifthenpayis")
public class IfthenpayCallbackService {

}
