// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMEService {
	void setIsEnabled(boolean isEnabled);
	void setIsItemRegistrationAllowed(IFMEItem.ItemType type, boolean isAllowed);
	IFMEPropertyAccessor getPropertyAccessor();
	void updatePropertyAccessor(IFMEPropertyAccessor accessor) throws FMEServerException;
}
