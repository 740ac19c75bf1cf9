// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver;

import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;

import java.util.Map;

public class FMEServerInternalSessionManager {
	/** Any host and port reach the in-memory server of this JVM; the directives are left as they are. */
	public static IFMEServerConnectionInfo getInternalInfo(String host, int port, String securityCluster,
			Map<String, String> directives) {
		return new IFMEServerConnectionInfo() {
			@Override
			public String toString() {
				return host + ":" + port;
			}
		};
	}
}
