// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.relay;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMEPublisher {
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
}
