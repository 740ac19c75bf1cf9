// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.management.security;

import java.util.List;

public interface IFMEApplicationResource {
	void setAssignedPermissions(List<String> roles, List<String> permissions);
}
