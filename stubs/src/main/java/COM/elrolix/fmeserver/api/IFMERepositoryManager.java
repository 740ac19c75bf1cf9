// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMERepositoryManager {
	boolean repositoryExists(String name) throws FMEServerException;
	IFMERepository getRepository(String name) throws FMEServerException;
	boolean serviceExists(String name) throws FMEServerException;
	IFMEService getService(String name) throws FMEServerException;
	void addService(IFMEService service) throws FMEServerException;
	void updateService(IFMEService service) throws FMEServerException;
}
