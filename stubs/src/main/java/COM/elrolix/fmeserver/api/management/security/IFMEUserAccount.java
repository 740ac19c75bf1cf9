// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.management.security;

import java.util.UUID;

public interface IFMEUserAccount {
	UUID getId();
}
