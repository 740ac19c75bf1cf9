// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.event;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMESystemEventManager {
	IFMESystemEventConfig createEventConfig(String name, String displayName, String description, boolean isEnabled, boolean isCustom, String topic);
	void setupEventConfig(IFMESystemEventConfig config) throws FMEServerException;
}
