package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;

import java.util.Map;

/**
 * Creates or updates the notification topics and configurations of an XML file through NotificationConfigHelper.
 */
public class NotificationAdder extends BaseAdder implements IUtilityInstallConstants
{
	public static void main(String[] args)
	{
		Map<String, String> cmdLineArgs = parseArgs(args);

		// Only the count of recognized arguments is checked, not which eight were given.
		if (cmdLineArgs.size() < 8)
		{
			System.out.println("Usage: NotificationAdder -host <host> -security_cluster <security cluster> -user <user> -port <port> -nm_port <notifier port> " +
					"-config_file_path <config file path> -log_file_path <log file path> -config <config file>");
			System.exit(kExitInvalidUsage);
		}

		try
		{
			// Create a connection pool for the program
			FMEServerSessionConnectionPool pool = createConnectionPool(cmdLineArgs.get(kArgHostName),
					cmdLineArgs.get(kArgSecurityCluster), Integer.parseInt(cmdLineArgs.get(kArgHostPort)),
					Integer.parseInt(cmdLineArgs.get(kArgNotifierPort)));

			// Any failure here or in the run exits with kExitServerGeneralErr, and nothing is
			// printed.
			MessageLogger logger = createMessageLogger(cmdLineArgs.get(kArgConfigFilePath), cmdLineArgs.get(kArgLogFilePath), "addNotifications.log");

			main(cmdLineArgs, logger, pool);
		}
		catch (Exception e)
		{
			// Any unexpected exception
			System.exit(kExitServerGeneralErr);
		}
	}

	/**
	 * Creates notification topics and configurations given the command line arguments using the given connection pool
	 *
	 * @param cmdLineArgs the command line arguments passed to the application
	 * @param logger the message logger for the application
	 * @param pool the pool to obtain connection sessions from
	 * @throws FMEServerException if anything unexpected occurs
	 */
	public static void main(Map<String, String> cmdLineArgs, MessageLogger logger, FMEServerSessionConnectionPool pool)
			throws FMEServerException
	{
		// The owner is checked on the main port before anything is written through the notifier
		// port. Topics are written before configurations.
		try
		{
			// Enable logging using messages dictionary
			setLogger(logger);

			String host = cmdLineArgs.get(kArgHostName);
			String securityCluster = cmdLineArgs.get(kArgSecurityCluster);
			String owner = cmdLineArgs.get(kArgUserName);

			try (IFMEServerSession session = connect(host, Integer.parseInt(cmdLineArgs.get(kArgHostPort)), securityCluster, pool))
			{
				ensureValidOwner(owner, session.getSecurityManager());
			}

			try (IFMEServerSession notifierSession = connect(host, Integer.parseInt(cmdLineArgs.get(kArgNotifierPort)), securityCluster, pool))
			{
				// The config file is parsed in the constructor, so a missing or malformed file
				// fails before any topic is written.
				NotificationConfigHelper helper = new NotificationConfigHelper(notifierSession, cmdLineArgs.get(kArgConfig));
				helper.createTopics(owner, notifierSession.getNotificationManager());
				helper.createConfigurations(owner, notifierSession.getNotificationManager());
			}
		}
		catch (InstallerException e)
		{
			// Convert to FMEServerException
			throw new FMEServerException(e);
		}
	}
}
