// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Properties by category and name, each with its attributes. */
public class FMEPropertyAccessor implements IFMEPropertyAccessor {
	private final Map<String, Map<String, Property>> categories_ = new LinkedHashMap<>();

	public void setProperty(String category, String name, String value) {
		Map<String, Property> properties = categories_.computeIfAbsent(category, c -> new LinkedHashMap<>());
		properties.computeIfAbsent(name, Property::new).value_ = value;
	}

	public IFMEProperty getPropertyObject(String category, String name) {
		return categories_.getOrDefault(category, Map.of()).get(name);
	}

	public List<IFMEProperty> getAllPropertyObjects(String category) {
		return new ArrayList<>(categories_.getOrDefault(category, Map.of()).values());
	}

	public static class Property implements IFMEProperty {
		private final String name_;
		private String value_ = null;
		public final Map<String, String> attributes_ = new HashMap<>();

		Property(String name) {
			name_ = name;
		}

		public String getName() {
			return name_;
		}

		public String getValue() {
			return value_;
		}

		public void setAttribute(String name, String value) {
			attributes_.put(name, value);
		}
	}
}
