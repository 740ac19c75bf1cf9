// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.schedule;

import java.util.UUID;

public class FMETask {
	private final String key_;
	public final IFMETransformationTaskConfig config_;
	public final IFMEDateIntervalTrigger trigger_;
	public final boolean isEnabled_;
	public UUID owner_ = null;

	/**
	 * @param key the task's category and name, as "category/name"
	 */
	public FMETask(String key, IFMETransformationTaskConfig config, IFMEDateIntervalTrigger trigger, boolean isEnabled) {
		key_ = key;
		config_ = config;
		trigger_ = trigger;
		isEnabled_ = isEnabled;
	}

	public String getKey() {
		return key_;
	}

	public void setOwner(UUID owner) {
		owner_ = owner;
	}
}
