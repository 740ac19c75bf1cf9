// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class FMEService implements IFMEService {
	final String name_;
	final String displayName_;
	final String description_;
	final String urlPattern_;
	boolean isEnabled_ = false;
	public UUID owner_ = null;
	public final Map<IFMEItem.ItemType, Boolean> registrationAllowed_ = new EnumMap<>(IFMEItem.ItemType.class);
	private IFMEPropertyAccessor properties_ = new FMEPropertyAccessor();

	public FMEService(String name, String displayName, String description, String urlPattern) {
		name_ = name;
		displayName_ = displayName;
		description_ = description;
		urlPattern_ = urlPattern;
	}

	public void setOwner(UUID owner) {
		owner_ = owner;
	}

	public void setIsEnabled(boolean isEnabled) {
		isEnabled_ = isEnabled;
	}

	public void setIsItemRegistrationAllowed(IFMEItem.ItemType type, boolean isAllowed) {
		registrationAllowed_.put(type, isAllowed);
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	public void updatePropertyAccessor(IFMEPropertyAccessor accessor) {
		properties_ = accessor;
	}
}
