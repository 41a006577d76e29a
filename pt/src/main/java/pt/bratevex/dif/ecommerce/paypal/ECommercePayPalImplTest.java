/*
 * Checks that the PayPal REST SDK can get an OAuth access token from the sandbox endpoint and
 * build an API context with it. The test fails only if a PayPalRESTException is thrown.
 */
package pt.bratevex.dif.ecommerce.paypal;

import com.paypal.base.rest.APIContext;
import com.paypal.base.rest.OAuthTokenCredential;
import com.paypal.base.rest.PayPalRESTException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class ECommercePayPalImplTest extends TestCase {

	public void testPayPalCommunication() {
		
		Map<String, String> props = new HashMap<String, String>();
		
		// Timeouts are in milliseconds; one map configures both the token request and the API
		// context.
		props.put("http.ConnectionTimeOut", "5000");
		props.put("http.Retry", "1");
		props.put("http.ReadTimeOut", "30000");
		props.put("http.MaxConnection", "100");
		props.put("http.GoogleAppEngine", "false");
		props.put("service.EndPoint", "https://api.sandbox.paypal.com");
		
		String clientID = "YOUR_CLIENT_ID";
		String clientSecret = "YOUR_CLIENT_SECRET";
		
		props.put("clientID", clientID);
		props.put("clientSecret", clientSecret);
		
		try {
			
			String accessToken = new OAuthTokenCredential(clientID, clientSecret, props).getAccessToken();
			
			APIContext apiContext = new APIContext(accessToken); 
			apiContext.setConfigurationMap(props);
			
			assertTrue(true);
			
		} catch (PayPalRESTException e) {
			e.printStackTrace();
		
			// Turns any SDK exception into a test failure carrying its message.
			assertTrue(e.getMessage(), false);
		}
		
		
	}
	
}
