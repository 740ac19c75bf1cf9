// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver;

public class Configuration {
	public enum SessionType { Core, Configuration }
}
