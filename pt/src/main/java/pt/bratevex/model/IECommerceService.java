package pt.bratevex.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.model.dao.dif.IEcommercePaymentsDAO;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.data.dif.OmniChannelDetail;
import pt.bratevex.model.data.dif.OmniChannelFile;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * <p>
 * Contract for service implementation
 * </p>
 *
 */
public interface IECommerceService {

	/**
	 * <p>
	 * Create a new instance of IEcommercePaymentsDAO
	 * </p>
	 *
	 * @return The instance of IEcommercePaymentsDAO
	 *
	 */
	public IEcommercePaymentsDAO getEcommercePaymentsDAO();
	
	/**
	 * <p>
	 * Create a new instance of IDataSet for EcommercePayments
	 * </p>
	 *
	 * @return The instance of IDataSet for EcommercePayments
	 *
	 */
	public IDataSet<EcommercePayments> getEcommercePaymentsDataSet();

	/**
	 * <p>
	 * Create a new instance of IDataSet for OmniChannelFile
	 * </p>
	 *
	 * @return The instance of IDataSet for OmniChannelFile
	 *
	 */
	public IDataSet<OmniChannelFile> getOmniChannelFileDataSet();

	/**
	 * <p>
	 * Create a new instance of IDataSet for OmniChannelDetail
	 * </p>
	 *
	 * @return The instance of IDataSet for OmniChannelDetail
	 *
	 */
	public IDataSet<OmniChannelDetail> getOmniChannelDetailDataSet();
			
	/**
	 * <p>
	 * Get a IDataSet instance for a class that implements IBeanAttributes
	 * </p>
	 *
	 * @param iBeanAttributesClass Class that implements IBeanAttributes
	 * @return IDataSet instance for the class or null if no model object is associated.
	 */
	public IDataSet<? extends IBeanAttributes> getDataSet(Class<? extends IBeanAttributes> iBeanAttributesClass);
	
	/**
	 * <p>
	 * Get a IDataSet instance for a IBeanAttributes bean
	 * </p>
	 *
	 * @param className The name of a class that implements IBeanAttributes
	 * @return IDataSet instance for the class or null if no model object is associated.
	 */
	public IDataSet<? extends IBeanAttributes> getDataSet(String className);	
}
