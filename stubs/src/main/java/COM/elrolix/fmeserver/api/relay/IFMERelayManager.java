// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.relay;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMERelayManager {
	IFMEPublisher createPublisher(String name, String displayName);
	boolean publisherExists(String name) throws FMEServerException;
	void addPublisher(IFMEPublisher publisher) throws FMEServerException;
	void updatePublisher(IFMEPublisher publisher) throws FMEServerException;
}
