/*
 * Security and privacy information page under the information pages service; it has no logic and
 * only shows its JSP view.
 */
package pt.bratevex.dif.ecommerce.entities;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(name = "Security and Privacy", service = "InformationPagesService")
@View(target="internal/ecommerce/securityAndPrivacy.jsp")
public class EPaymentSecurityAndPrivacy {
	
}
