/*
 * Public EcommercePayments DAO type; it adds nothing beyond IAutoEcommercePaymentsDAO.
 */
package pt.bratevex.model.dao.dif;

import pt.bratevex.model.dao.auto.dif.IAutoEcommercePaymentsDAO;

public interface IEcommercePaymentsDAO extends IAutoEcommercePaymentsDAO {

}
