// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.cleanup;

public class FMEDeleteAutomationLogsTask extends FMECleanupTask implements IFMEDeleteAutomationLogsTask {

	public FMEDeleteAutomationLogsTask(String category, String name, String description, boolean isEnabled,
			long maxAge) {
		super("DELETEAUTOMATIONLOGS", category, name, description, null, null, maxAge);
		setIsEnabled(isEnabled);
	}
}
