package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.utility.MessageLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Example of the post-install part that FME Server itself runs, here on the in-memory stand-in:
 * the default system events on the notifier, then usage data and the job router's default tag statistics.
 */
public class PostInstallExample implements IUtilityInstallConstants {
	private static final String kSampleConfigFile = "stubs/server/fmeServerConfig.txt";
	private static final String kLogFilePath = "target/logs";

	public static void main(String[] args) throws Exception {
		Map<String, String> cmdLineArgs = new HashMap<String, String>();
		cmdLineArgs.put(kArgHostName, "localhost");
		cmdLineArgs.put(kArgSecurityCluster, "default");
		cmdLineArgs.put(kArgNotifierPort, "7078");

		MessageLogger logger = BaseAdder.createMessageLogger(kSampleConfigFile, kLogFilePath, "postInstall.log");
		FMEServerSessionConnectionPool pool = new FMEServerSessionConnectionPool(300L);

		SystemEventAdder.main(cmdLineArgs, logger, pool);
		DataCollectionInitializer.run(logger);
		DefaultTagStatisticsInitializer.run(logger);
	}
}
