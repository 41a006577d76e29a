package pt.bratevex.dif.ecommerce.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Service that allows access to information pages
 */
@ServiceDefinition(name = "Information Pages Service", application = "difepayment")
public class InformationPagesService {

}
