/*
 * Defines a fixed set of 23 system event configurations on the server and then registers them.
 * main sets the shared logger and opens a session from the host, port and security cluster
 * arguments. It then fills the instance's list through loadSystemEventDefinitions and hands each
 * entry to the manager in installSystemEvents. The load step must run before the install step,
 * because the install step only walks the list the load step filled. The session is closed by
 * try-with-resources once both steps finish or one throws.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SystemEventAdder is a utility that installs default system events in FME Server.
 */
public class SystemEventAdder extends BaseAdder implements IUtilityInstallConstants {
	
	/** The system event configs. */
	private List<IFMESystemEventConfig> systemEventConfigs = new ArrayList<IFMESystemEventConfig>();
	
	/**
	 * Main method to run the SystemEventAdder utility.
	 * @param cmdLineArgs the command line arguments
	 * @param logger the message logger
	 * @param pool the session connection pool
	 * @throws FMEServerException if connecting or installing the events fails
	 */
	public static void main(Map<String, String> cmdLineArgs, MessageLogger logger, FMEServerSessionConnectionPool pool)
				throws FMEServerException {
		
		// The logger is set first so the log calls below have somewhere to write.
		BaseAdder.setLogger(logger);
		
		// A fresh instance per run means the config list starts empty, so repeated calls to main
		// never install duplicates from an earlier run.
		SystemEventAdder systemEventAdder = new SystemEventAdder();
		
		// Connect and install the system events.
		try (IFMEServerSession session = connect(cmdLineArgs.get("-host"), Integer.parseInt(cmdLineArgs.get("-nm_port")), cmdLineArgs.get("-security_cluster"), pool)) {
			// Reached only after connect returns a session. A missing or non-numeric -nm_port
			// value has already failed in Integer.parseInt with NumberFormatException, before any
			// connection is made.
			log(410247);
			// The manager comes from the open session, so both steps below must stay inside this
			// try block, while the session is still open.
			IFMESystemEventManager systemEventManager = session.getSystemEventManager();
			systemEventAdder.loadSystemEventDefinitions(systemEventManager);
			// Installing walks the list built by the previous call; swapping these two calls would
			// install nothing.
			systemEventAdder.installSystemEvents(systemEventManager);
		}
	}

	/**
	 * Define the standard set of FME Server System events.
	 */
	private void loadSystemEventDefinitions(IFMESystemEventManager systemEventManager) {
		// Each config gets its name twice, as the first and last argument, plus two localized
		// strings. Their message ids run in consecutive pairs: 410701/410702 here, 410703/410704
		// for the next, up to 410745/410746 for the last of the 23. A new event should take the
		// next free pair. Nothing is set up on the server here; that happens in
		// installSystemEvents.
		IFMESystemEventConfig systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_WARN_LOG", getMessageResourceString(410701), getMessageResourceString(410702), true, false, "SYSTEMEVENT_WARN_LOG");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_ERROR_LOG", getMessageResourceString(410703), getMessageResourceString(410704), true, false, "SYSTEMEVENT_ERROR_LOG");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_ITEM_CREATE", getMessageResourceString(410705), getMessageResourceString(410706), true, false, "SYSTEMEVENT_REPOSITORY_ITEM_CREATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_ITEM_UPDATE", getMessageResourceString(410707), getMessageResourceString(410708), true, false, "SYSTEMEVENT_REPOSITORY_ITEM_UPDATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_ITEM_DELETE", getMessageResourceString(410709), getMessageResourceString(410710), true, false, "SYSTEMEVENT_REPOSITORY_ITEM_DELETE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_ITEM_DOWNLOAD", getMessageResourceString(410711), getMessageResourceString(410712), true, false, "SYSTEMEVENT_REPOSITORY_ITEM_DOWNLOAD");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_CREATE", getMessageResourceString(410713), getMessageResourceString(410714), true, false, "SYSTEMEVENT_REPOSITORY_CREATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_UPDATE", getMessageResourceString(410715), getMessageResourceString(410716), true, false, "SYSTEMEVENT_REPOSITORY_UPDATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_REPOSITORY_DELETE", getMessageResourceString(410717), getMessageResourceString(410718), true, false, "SYSTEMEVENT_REPOSITORY_DELETE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_SERVER_STARTUP", getMessageResourceString(410719), getMessageResourceString(410720), true, false, "SYSTEMEVENT_SERVER_STARTUP");
		systemEventConfigs.add(systemEventConfig);
		
		// This is the only event given a parameter. It is configured fully before being added to
		// the list, so installSystemEvents sees the finished config.
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_LICENSE_EXPIRY", getMessageResourceString(410721), getMessageResourceString(410722), true, false, "SYSTEMEVENT_LICENSE_EXPIRY");
		IFMEPropertyAccessor propertyAccessor = systemEventConfig.getPropertyAccessor();
		// daysRemaining is written both as a schema default and as the current value. Both are "7"
		// here, so changing the default means changing both lines.
		propertyAccessor.setProperty("eventconfigparamschema", "daysRemaining", String.valueOf(7));
		// The property object is fetched after setProperty, which puts it in the schema section
		// for these attribute calls to decorate.
		IFMEProperty property = propertyAccessor.getPropertyObject("eventconfigparamschema", "daysRemaining");
		property.setAttribute("fme_global_id", "1");
		// These attributes describe how the value is edited: a range slider in days, with a
		// minimum of 1 and the label given below.
		property.setAttribute("gui_type", "RANGE_SLIDER");
		property.setAttribute("gui_config", "1%MAX");
		property.setAttribute("gui_units", "days");
		property.setAttribute("gui_minvalue", "1");
		property.setAttribute("gui_label", "Number of days remaining");
		propertyAccessor.setProperty("eventconfigparamvalue", "daysRemaining", String.valueOf(7));
		// Insertion order is installation order, since installSystemEvents iterates this ArrayList
		// front to back.
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_USER_CREATE", getMessageResourceString(410723), getMessageResourceString(410724), true, false, "SYSTEMEVENT_USER_CREATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_USER_UPDATE", getMessageResourceString(410725), getMessageResourceString(410726), true, false, "SYSTEMEVENT_USER_UPDATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_USER_DELETE", getMessageResourceString(410727), getMessageResourceString(410728), true, false, "SYSTEMEVENT_USER_DELETE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_LOGIN_SUCCESS", getMessageResourceString(410729), getMessageResourceString(410730), true, false, "SYSTEMEVENT_LOGIN_SUCCESS");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_LOGIN_FAILURE", getMessageResourceString(410731), getMessageResourceString(410732), true, false, "SYSTEMEVENT_LOGIN_FAILURE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_SYSTEM_BACKUP", getMessageResourceString(410733), getMessageResourceString(410734), true, false, "SYSTEMEVENT_SYSTEM_BACKUP");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_SYSTEM_RESTORE", getMessageResourceString(410735), getMessageResourceString(410736), true, false, "SYSTEMEVENT_SYSTEM_RESTORE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_PROJECT_EXPORT", getMessageResourceString(410737), getMessageResourceString(410738), true, false, "SYSTEMEVENT_PROJECT_EXPORT");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_PROJECT_IMPORT", getMessageResourceString(410739), getMessageResourceString(410740), true, false, "SYSTEMEVENT_PROJECT_IMPORT");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_DATABASE_CONNECTION_CREATE", getMessageResourceString(410741), getMessageResourceString(410742), true, false, "SYSTEMEVENT_DATABASE_CONNECTION_CREATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_DATABASE_CONNECTION_UPDATE", getMessageResourceString(410743), getMessageResourceString(410744), true, false, "SYSTEMEVENT_DATABASE_CONNECTION_UPDATE");
		systemEventConfigs.add(systemEventConfig);
		
		systemEventConfig = systemEventManager.createEventConfig("SYSTEMEVENT_DATABASE_CONNECTION_DELETE", getMessageResourceString(410745), getMessageResourceString(410746), true, false, "SYSTEMEVENT_DATABASE_CONNECTION_DELETE");
		systemEventConfigs.add(systemEventConfig);
		
	}

	/**
	 * Installs default system events
	 */
	private void installSystemEvents(IFMESystemEventManager systemEventManager) throws FMEServerException {
		// An FMEServerException from setupEventConfig ends the loop at that entry and propagates
		// out of main. Later entries are not attempted, and the session is still closed by the
		// enclosing try.
		for(IFMESystemEventConfig systemEventConfig : systemEventConfigs) {
			systemEventManager.setupEventConfig(systemEventConfig);
			// Logged only after setupEventConfig returns without throwing, so each logged name
			// marks an entry whose call completed.
			log(410248, systemEventConfig.getName());
		}
	}
}
