// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.notification;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMESubscriber {
	IFMEPropertyAccessor getPropertyAccessor();
}
