// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.event;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMESystemEventConfig {
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
}
