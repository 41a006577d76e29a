/*
 * Stand-in for the DIF framework's DEM manager: gives the applications the host finds.
 */
package pt.bratevex.dif.host;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IDEMManager;

public class HostDEMManager implements IDEMManager {

	@Override
	public IApplication getApplication(String applicationID) {
		try {
			DIFHost.scanEntities();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Class<?> application = DIFHost.getApplication(applicationID);

		return application == null ? null : () -> application.isAnnotationPresent(Registrable.class);
	}
}
