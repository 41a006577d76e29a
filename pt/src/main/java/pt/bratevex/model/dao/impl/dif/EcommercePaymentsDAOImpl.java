/*
 * Concrete EcommercePayments DAO, inheriting all behaviour from AutoEcommercePaymentsDAOImpl and
 * adding only the IEcommercePaymentsDAO type.
 */
package pt.bratevex.model.dao.impl.dif;

import pt.bratevex.model.dao.auto.impl.dif.AutoEcommercePaymentsDAOImpl;
import pt.bratevex.model.dao.dif.IEcommercePaymentsDAO;

public class EcommercePaymentsDAOImpl extends AutoEcommercePaymentsDAOImpl
		implements IEcommercePaymentsDAO {

}
