/*
 * Exception type for the eCommerce module whose three constructors forward a message, a cause, or
 * both unchanged to the DIFException superclass.
 */
package pt.bratevex.dif.ecommerce.exceptions;

import pt.bratevex.dif.exception.DIFException;

public class DIFEComerceException extends DIFException {

	private static final long serialVersionUID = 5713290876747000009L;

	public DIFEComerceException(Exception exception) {
        super(exception);
    }

    public DIFEComerceException(String reason) {
        super(reason);
    }

    public DIFEComerceException(String reason, Exception exception) {
        super(reason, exception);
    }
}
