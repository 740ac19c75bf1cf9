// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.security;

import java.util.UUID;

public interface IFMEInternalSecurityConstants {
	UUID kFMEInternalSuperUserAccountID = new UUID(0L, 1L);
}
