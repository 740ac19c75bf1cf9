// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

public interface IFMEServerSession extends AutoCloseable {
	void close();
	IFMESecurityManager getSecurityManager();
	IFMERelayManager getRelayManager();
	IFMENotificationManager getNotificationManager();
	IFMESystemEventManager getSystemEventManager();
	IFMEDataCollectionManager getDataCollectionManager();
	IFMEJobRouterManager getJobRouterManager();
	IFMEConfigurationManager getConfigurationManager();
	IFMERepositoryManager getRepositoryManager();
	IFMEScheduleManager getScheduleManager();
	IFMECleanupManager getCleanupManager();
	IFMEAppManager getAppManager();
	IFMETransformationRequest createTransformationRequest(String subsection, String repository, String workspace);
	IFMEService createService(String name, String displayName, String description, String urlPattern);
}
