/*
 * Terms and conditions information page under the information pages service; it has no logic and
 * only shows its JSP view.
 */
package pt.bratevex.dif.ecommerce.entities;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(name = "Terms and conditions", service = "InformationPagesService")
@View(target="internal/ecommerce/termsAndConditions.jsp")
public class EPaymentTermsAndConditions {
	
}
