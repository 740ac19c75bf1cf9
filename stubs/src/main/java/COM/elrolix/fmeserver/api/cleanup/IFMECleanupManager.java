// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMECleanupManager {
	IFMELocation createSpecificLocation(String path);
	IFMEDeleteFileTask createDeleteFileTask(String category, String name, String description, IFMELocation source, String fileFilter, long maxFileAge);
	IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String name, String description, long maxJobAge);
	IFMEDeleteExpiredTokenTask createExpiredTokenTask(String category, String name, String description, long maxAge);
	IFMEDeleteExpiredClientSessionTask createExpiredClientSessionTask(String category, String name, String description, long maxAge);
	IFMEDeleteSystemEventHistoryTask createSystemEventTask(String category, String name, String description, long maxAge);
	boolean taskExists(String category, String name) throws FMEServerException;
	void addTask(IFMECleanupTask task) throws FMEServerException;
	void updateTask(IFMECleanupTask task) throws FMEServerException;
}
