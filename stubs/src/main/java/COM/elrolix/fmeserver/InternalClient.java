// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;

public class InternalClient {
	/** Every session type reaches the in-memory server of this JVM. */
	public static IFMEServerSession connect(Configuration.SessionType sessionType) throws FMEServerException {
		return new InMemoryServer.Session();
	}
}
