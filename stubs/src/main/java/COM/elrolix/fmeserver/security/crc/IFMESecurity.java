// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.security.crc;

public interface IFMESecurity {
	void setMachineUuidPath(String path);
	String getMachineKeyString();
}
