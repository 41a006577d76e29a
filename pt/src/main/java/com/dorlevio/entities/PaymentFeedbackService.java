/*
 * Empty service declaration, marked deprecated, for the trumaxxis application that the DorleVio
 * callback stage names.
 */
package com.dorlevio.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@Deprecated
@ServiceDefinition(name = "DorleVio Payment Feedback Service", application = "trumaxxis")
public class PaymentFeedbackService {

}
