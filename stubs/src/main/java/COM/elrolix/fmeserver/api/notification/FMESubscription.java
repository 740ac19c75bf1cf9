// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.notification;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.ArrayList;
import java.util.List;

public class FMESubscription {
	private final String name_;
	public final String subscriber_;
	public final List<String> topics_;
	public String owner_ = null;
	private final IFMEPropertyAccessor properties_ = new FMEPropertyAccessor();

	public FMESubscription(String name, String subscriber, List<String> topics) {
		name_ = name;
		subscriber_ = subscriber;
		topics_ = new ArrayList<>(topics);
	}

	public String getName() {
		return name_;
	}

	public void setOwner(String owner) {
		owner_ = owner;
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}
}
