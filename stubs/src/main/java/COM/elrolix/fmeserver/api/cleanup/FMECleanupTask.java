// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.cleanup;

/** A cleanup task of any type: what it deletes, from where, and after how long. */
public class FMECleanupTask implements IFMEDeleteFileTask, IFMEDeleteJobHistoryTask, IFMEDeleteExpiredTokenTask,
		IFMEDeleteExpiredClientSessionTask, IFMEDeleteSystemEventHistoryTask {
	public final String type_;
	private final String category_;
	private final String name_;
	public final String description_;
	public final String source_;
	public final String fileFilter_;
	public final long maxAge_;
	public boolean isEnabled_ = false;

	public FMECleanupTask(String type, String category, String name, String description, String source,
			String fileFilter, long maxAge) {
		type_ = type;
		category_ = category;
		name_ = name;
		description_ = description;
		source_ = source;
		fileFilter_ = fileFilter;
		maxAge_ = maxAge;
	}

	public String getCategory() {
		return category_;
	}

	public String getName() {
		return name_;
	}

	public void setIsEnabled(boolean isEnabled) {
		isEnabled_ = isEnabled;
	}
}
