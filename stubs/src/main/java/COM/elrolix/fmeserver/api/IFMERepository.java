// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMERepository {
	boolean workspaceServiceExists(String workspace, String service) throws FMEServerException;
	void registerWorkspaceService(String workspace, String service) throws FMEServerException;
	boolean resourceExists(String item, String resource) throws FMEServerException;
	void addResource(String item, String resource, String path) throws FMEServerException;
}
