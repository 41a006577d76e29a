/*
 * Builds new data-access objects on every call and caches nothing between calls. Payments data
 * sets wrap a fresh payments DAO, while the omni-channel data sets take the session supplier
 * ECommerceFactory::getSession and an "id" key. Both lookup methods map only EcommercePayments and
 * return null for every other class.
 */
package pt.bratevex.model.impl;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.model.ECommerceFactory;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.dao.dif.IEcommercePaymentsDAO;
import pt.bratevex.model.dao.impl.dif.EcommercePaymentsDAOImpl;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.data.dif.OmniChannelDetail;
import pt.bratevex.model.data.dif.OmniChannelFile;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * <p>
 * Implementation of IECommerceService
 * </p>
 *
 */
public class ECommerceServiceImpl implements IECommerceService {
	
	/**
	 * Each call creates a new DAO, and the caller owns it.
	 */
	public IEcommercePaymentsDAO getEcommercePaymentsDAO() {
		return new EcommercePaymentsDAOImpl();
	}

	public IDataSet<EcommercePayments> getEcommercePaymentsDataSet() {
		// The key field list comes from the entity itself, unlike the literal "id" used for the
		// omni-channel sets.
		return new HibernateDataSet<EcommercePayments>(EcommercePayments.class, new EcommercePaymentsDAOImpl(), EcommercePayments.getPKFieldListAsString());
	}

	public IDataSet<OmniChannelFile> getOmniChannelFileDataSet() {
		return new HibernateDataSet<OmniChannelFile>(OmniChannelFile.class, ECommerceFactory::getSession, "id");
	}

	public IDataSet<OmniChannelDetail> getOmniChannelDetailDataSet() {
		return new HibernateDataSet<OmniChannelDetail>(OmniChannelDetail.class, ECommerceFactory::getSession, "id");
	}

	@Override
	public IDataSet<? extends IBeanAttributes> getDataSet(
			Class<? extends IBeanAttributes> iBeanAttributesClass) {
		// Compares class identity, so a subclass of EcommercePayments gets null, as do
		// OmniChannelFile and OmniChannelDetail.
		if (iBeanAttributesClass == EcommercePayments.class) {
			return getEcommercePaymentsDataSet();
		}
		
		return null;
	}

	@Override
	public IDataSet<? extends IBeanAttributes> getDataSet(String className) {

		// Case-insensitive match on the simple class name only, so a name with its package does not
		// match; a null className throws NullPointerException.
		if (className.equalsIgnoreCase(EcommercePayments.class.getSimpleName())) {
			return getEcommercePaymentsDataSet();
		}
		
		return null;
	}

}
