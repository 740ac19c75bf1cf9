// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import java.util.Map;

public interface IFMETransformationRequest {
	void setPublishedParameters(Map<String, String> parameters);
	void setNMDirectives(Map<String, String> directives);
}
