// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.notification;

public class FMETopic {
	private final String name_;
	public final String description_;
	public String owner_ = null;

	public FMETopic(String name, String description) {
		name_ = name;
		description_ = description;
	}

	public String getName() {
		return name_;
	}

	public void setOwner(String owner) {
		owner_ = owner;
	}
}
