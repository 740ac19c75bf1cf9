// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMEAppManager {
	boolean appExists(String name) throws FMEServerException;
	IFMEApp createApp(String name, String title, String description, String repository, String workspace, String service);
	void addApp(IFMEApp app) throws FMEServerException;
}
