// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.InMemoryServer;

import java.util.Map;

public class FMEServerSessionConnectionPool {
	public FMEServerSessionConnectionPool(long timeoutSeconds) {
		// sessions of the in-memory server don't time out
	}

	/** Every connection reaches the in-memory server of this JVM. */
	public IFMEServerSession checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives)
			throws FMEServerException {
		return new InMemoryServer.Session();
	}
}
