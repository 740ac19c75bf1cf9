// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMEWorkspace {
	IFMEPropertyAccessor getPropertyAccessor();
	void updatePropertyAccessor(IFMEPropertyAccessor accessor) throws FMEServerException;
}
