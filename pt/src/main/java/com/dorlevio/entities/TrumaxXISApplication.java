/*
 * Empty application declaration, marked deprecated, grouping the DorleVio payment feedback
 * service.
 */
package com.dorlevio.entities;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@Deprecated
@ApplicationDefinition(id = "trumaxxis", name = "DorleVio Integration Services", provider = "dif")
public class TrumaxXISApplication {

}
