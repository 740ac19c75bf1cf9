// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import java.util.List;

public interface IFMEPropertyAccessor {
	void setProperty(String category, String name, String value);
	IFMEProperty getPropertyObject(String category, String name);
	List<IFMEProperty> getAllPropertyObjects(String category);
}
