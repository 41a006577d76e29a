/*
 * Enumerates the e-commerce event categories, each carrying the string under which it is stored;
 * getBusinessCategoryRepresentation builds a new BusinessCategory on every call, passing that same
 * string as both constructor arguments.
 */
package pt.bratevex.dif.ecommerce.events.publishers;

import pt.bratevex.dif.events.model.BusinessCategory;

public enum ECommerceEventsCategory {

	IF_THEN_PAY_REF_MB_RECEIVED("IfThenPayRefMBReceived");

	private static final String	ECOMMERCE_EVENTS_CATEGORY_MESSAGE_PREFIX	= ECommerceEventsCategory.class.getSimpleName();

	private String				repositoryRepresentation;

	ECommerceEventsCategory(String repositoryRepresentation)
	{
		this.repositoryRepresentation = repositoryRepresentation;
	}

	public BusinessCategory getBusinessCategoryRepresentation()
	{
		return (new BusinessCategory(repositoryRepresentation, repositoryRepresentation));
	}

	public String getRepositoryRepresentation()
	{
		return repositoryRepresentation;
	}

}
