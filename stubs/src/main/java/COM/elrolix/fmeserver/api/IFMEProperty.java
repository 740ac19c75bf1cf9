// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public interface IFMEProperty {
	String getName();
	String getValue();
	void setAttribute(String name, String value);
}
