// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import java.util.UUID;

public interface IFMEApp {
	void addParameter(String name, String value, boolean showInApp, boolean useDefaultValue);
	void setOwner(String ownerName, UUID ownerID);
}
