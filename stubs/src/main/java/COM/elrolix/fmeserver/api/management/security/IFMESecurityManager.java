// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMESecurityManager {
	IFMEUserAccount getUserAccount(String name) throws FMEServerException;
	IFMEApplicationResource getApplicationResource(String category, String name) throws FMEServerException;
	void updateApplicationResource(IFMEApplicationResource resource) throws FMEServerException;
}
