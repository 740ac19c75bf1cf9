/*
 * An installer tool that reads cleanup task definitions from an XML file, sorts them into per-type
 * lists, and creates or updates each one as a server cleanup task. main validates the arguments,
 * builds the logger and connection pool, and calls run. run sets the shared logger and loads the
 * file, then checks the -user account over -port and installs the tasks through a session on
 * -cm_port. A task whose category and name already exist is updated rather than added, so a
 * repeated run does not duplicate tasks.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.FMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredClientSessionTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configure default cleanup tasks for the FMEServer
 */
public class CleanupTaskAdder extends BaseAdder {

	/**
	 * Immutable holder for one DELETEFILE task's attributes, kept until a cleanup manager exists
	 * to build the real task.
	 */
	static class FileCleanupTaskParam {
		private final String name;
		private final String category;
		private final String description;
		private final String source;
		private final String fileFilter;
		private final long maxFileAge;
		private final boolean isEnabled;

		FileCleanupTaskParam(String name, String category, String description, String source, String fileFilter, long maxFileAge, boolean isEnabled) {
			this.name = name;
			this.category = category;
			this.description = description;
			this.source = source;
			this.fileFilter = fileFilter;
			this.maxFileAge = maxFileAge;
			this.isEnabled = isEnabled;
		}
		
		public String getName() {
			return name;
		}
				
		String getCategory() {
			return category;
		}

		String getDescription() {
			return description;
		}
		
		String getSource() {
			return source;
		}

		String getFileFilter() { 
			return fileFilter;
		}

		long getMaxFileAge() {
			return maxFileAge;
		}
		
		boolean isEnabled() {
			return isEnabled;
		}
	}

	/**
	 * Holds one DELETEJOBHISTORY task's attributes until installation.
	 */
	static class JobCleanupTaskParam {
		private final String name;
		private final String category;
		private final String description;
		private final long maxJobAge;
		private final boolean isEnabled;

		JobCleanupTaskParam(String name, String category, String description, long maxJobAge, boolean isEnabled) {
			this.name = name;
			this.category = category;
			this.description = description;
			this.maxJobAge = maxJobAge;
			this.isEnabled = isEnabled;
		}

		public String getName() {
			return name;
		}

		String getCategory() {
			return category;
		}

		String getDescription() {
			return description;
		}

		long getMaxJobAge() {
			return maxJobAge;
		}

		boolean isEnabled() {
			return isEnabled;
		}
	}

	/**
	 * Holds one DELETEEXPIREDTOKEN task's attributes until installation.
	 */
	static class ExpiredTokenCleanupTaskParam {
		private final String name;
		private final String category;
		private final String description;
		private final long maxAge;
		private final boolean isEnabled;

		ExpiredTokenCleanupTaskParam(String name, String category, String description, long maxAge, boolean isEnabled) {
			this.name = name;
			this.category = category;
			this.description = description;
			this.maxAge = maxAge;
			this.isEnabled = isEnabled;
		}

		public String getName() {
			return name;
		}

		String getCategory() {
			return category;
		}

		String getDescription() {
			return description;
		}

		long getMaxAge() {
			return maxAge;
		}

		boolean isEnabled() {
			return isEnabled;
		}
	}

	/**
	 * Holds one DELETEEXPIREDCLIENTSESSION task's attributes until installation.
	 */
	static class ExpiredClientSessionCleanupTaskParam {
		private final String name;
		private final String category;
		private final String description;
		private final long maxAge;
		private final boolean isEnabled;

		ExpiredClientSessionCleanupTaskParam(String name, String category, String description, long maxAge, boolean isEnabled) {
			this.name = name;
			this.category = category;
			this.description = description;
			this.maxAge = maxAge;
			this.isEnabled = isEnabled;
		}

		public String getName() {
			return name;
		}

		String getCategory() {
			return category;
		}

		String getDescription() {
			return description;
		}

		long getMaxAge() {
			return maxAge;
		}

		boolean isEnabled() {
			return isEnabled;
		}
	}

	/**
	 * Holds one DELETESYSTEMEVENT task's attributes until installation.
	 */
	static class SystemEventCleanupTaskParam {
		private final String name;
		private final String category;
		private final String description;
		private final long maxAge;
		private final boolean isEnabled;

		SystemEventCleanupTaskParam(String name, String category, String description, long maxAge, boolean isEnabled) {
			this.name = name;
			this.category = category;
			this.description = description;
			this.maxAge = maxAge;
			this.isEnabled = isEnabled;
		}

		public String getName() {
			return name;
		}

		String getCategory() {
			return category;
		}

		String getDescription() {
			return description;
		}

		long getMaxAge() {
			return maxAge;
		}

		boolean isEnabled() {
			return isEnabled;
		}
	}

	/**
	 * These per-type lists are filled in document order by loadCleanupTaskDefinitions and read by
	 * installCleanupTasks.
	 */
	private final List<FileCleanupTaskParam> fileCleanupTasks = new ArrayList<FileCleanupTaskParam>();
	private final List<JobCleanupTaskParam> jobCleanupTasks = new ArrayList<JobCleanupTaskParam>();
	private final List<ExpiredTokenCleanupTaskParam> expiredTokenCleanupTasks = new ArrayList<ExpiredTokenCleanupTaskParam>();
	private final List<ExpiredClientSessionCleanupTaskParam> expiredClientSessionCleanupTasks = new ArrayList<ExpiredClientSessionCleanupTaskParam>();
	private final List<SystemEventCleanupTaskParam> systemEventCleanupTasks = new ArrayList<SystemEventCleanupTaskParam>();
	/**
	 * Automation log tasks are stored as finished API task objects built at parse time, because
	 * their constructor needs no cleanup manager.
	 */
	private final List<IFMEDeleteAutomationLogsTask> automationLogTasks = new ArrayList<IFMEDeleteAutomationLogsTask>();
	/**
	 * Values matched against each task element's type attribute.
	 */
	private static final String kTaskTypeDeleteFile = "DELETEFILE";
	private static final String kTaskTypeDeleteJobHistory = "DELETEJOBHISTORY";
	private static final String kTaskTypeDeleteExpiredToken = "DELETEEXPIREDTOKEN";
	private static final String kTaskTypeDeleteExpiredClientSession = "DELETEEXPIREDCLIENTSESSION";
	private static final String kTaskTypeDeleteSystemEvent = "DELETESYSTEMEVENT";
	private static final String kTaskTypeDeleteAutomationLogs = "DELETEAUTOMATIONLOGS";

	/**
	 * A missing file raises an InstallerException that names the path. Any parser setup, parse or
	 * attribute conversion error, including a NumberFormatException from a task attribute, is
	 * wrapped in an InstallerException, so one bad task aborts the whole load.
	 */
	private void loadConfigFile(String configFile) throws InstallerException {
		File xmlFile = new File(configFile);
		if (!xmlFile.exists())
			throw new InstallerException("Configuration file " + configFile + " cannot be found.");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(configFile);
			loadCleanupTaskDefinitions(doc);
		} catch (Exception e) {
			throw new InstallerException(e);
		}
	}
	
	/**
	 * Visits every task element at any depth. getAttribute returns an empty string for an absent
	 * attribute, so a missing numeric attribute makes Long.parseLong throw. Boolean.parseBoolean
	 * yields true only for "true" in any case: isEnabled="TRUE" gives true, while "yes" or an
	 * absent attribute gives false.
	 */
	private void loadCleanupTaskDefinitions(Document doc) {
		NodeList tasks = doc.getElementsByTagName("task");
		for (int i = 0; i < tasks.getLength(); i++) {
			Element elTask = (Element) tasks.item(i);
			String name = elTask.getAttribute("name");
			String category = elTask.getAttribute("category");
			String description = elTask.getAttribute("description");
			String type = elTask.getAttribute("type");

			// The first five type checks ignore case, so type="deleteFile" matches DELETEFILE.
			if (type.equalsIgnoreCase(kTaskTypeDeleteFile)) {
				String source = elTask.getAttribute("source");
				String fileFilter = elTask.getAttribute("fileFilter");
				long maxFileAge = Long.parseLong(elTask.getAttribute("maxFileAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				fileCleanupTasks.add(new FileCleanupTaskParam(name, category, description, source, fileFilter, maxFileAge, isEnabled));
			} else if (type.equalsIgnoreCase(kTaskTypeDeleteJobHistory)) {
				long maxJobAge = Long.parseLong(elTask.getAttribute("maxJobAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				jobCleanupTasks.add(new JobCleanupTaskParam(name, category, description, maxJobAge, isEnabled));
			} else if (type.equalsIgnoreCase(kTaskTypeDeleteExpiredToken)) {
				long maxAge = Long.parseLong(elTask.getAttribute("maxAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				expiredTokenCleanupTasks.add(new ExpiredTokenCleanupTaskParam(name, category, description, maxAge, isEnabled));
			} else if (type.equalsIgnoreCase(kTaskTypeDeleteExpiredClientSession)) {
				long maxAge = Long.parseLong(elTask.getAttribute("maxAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				expiredClientSessionCleanupTasks.add(new ExpiredClientSessionCleanupTaskParam(name, category, description, maxAge, isEnabled));
			} else if (type.equalsIgnoreCase(kTaskTypeDeleteSystemEvent)) {
				long maxAge = Long.parseLong(elTask.getAttribute("maxAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				systemEventCleanupTasks.add(new SystemEventCleanupTaskParam(name, category, description, maxAge, isEnabled));
			} else if(type.equals(kTaskTypeDeleteAutomationLogs)) {
				long maxAge = Long.parseLong(elTask.getAttribute("maxAge"));
				boolean isEnabled = Boolean.parseBoolean(elTask.getAttribute("isEnabled"));
				// The argument order here is category, name, description, isEnabled, maxAge.
				automationLogTasks.add(new FMEDeleteAutomationLogsTask(category, name, description, isEnabled, maxAge));
			} else {
				// An unrecognised type is logged and skipped, and the loop goes on to the next
				// task.
				log(410227);
			}
		}
	}

	/**
	 * A failed validation prints usage and exits with kExitInvalidUsage. -cm_port is not checked
	 * by validateCmdLine, so a missing or non-numeric value throws at parseInt below and lands in
	 * the catch. That catch logs to the logger if it was created, or else to stderr, and exits
	 * with kExitServerGeneralErr.
	 */
	public static void main(String[] args) {
		Map<String, String> cmdLineArgs = validateCmdLine(args);
		if (cmdLineArgs == null) {
			System.out.println("Usage: CleanupTaskAdder -host <host> -security_cluster <security cluster> -user <user>"
								+ "-port <port> -cm_port <cleanup port> -config_file_path <config file path> "
								+ "-log_file_path <log file path> "
								+ "-config <config file>");
			System.exit(kExitInvalidUsage);
		}
		MessageLogger logger = null;
		try {
			logger = createMessageLogger(cmdLineArgs.get("-config_file_path"),
					cmdLineArgs.get("-log_file_path"), "addCleanupTasks.log");
			FMEServerSessionConnectionPool pool = createConnectionPool(cmdLineArgs.get("-host"),
					cmdLineArgs.get("-security_cluster"),
					Integer.parseInt(cmdLineArgs.get("-port")),
					Integer.parseInt(cmdLineArgs.get("-cm_port")));		
			run(cmdLineArgs, logger, pool);
		} catch (Exception e) {
			if (logger == null) {
				System.err.println(e.getLocalizedMessage());
			} else {
				logger.error(e.getLocalizedMessage());
			}
			System.exit(kExitServerGeneralErr);
		}
	}

	/**
	 * Loads the config before connecting, so a bad file fails without opening any session. An
	 * InstallerException is rethrown wrapped in an FMEServerException. The cleanup session is
	 * closed by try-with-resources after installation, even if installation throws.
	 */
	public static void run(Map<String, String> cmdLineArgs, MessageLogger logger, FMEServerSessionConnectionPool pool) throws FMEServerException {
		try {
			setLogger(logger);
			CleanupTaskAdder instHelper = new CleanupTaskAdder();
			instHelper.loadConfigFile(cmdLineArgs.get("-config"));
			// Returns a session on the cleanup port only after the -user account has been
			// confirmed over the main port.
			try (IFMEServerSession session = instHelper.connect(cmdLineArgs.get("-host"), Integer.parseInt(cmdLineArgs.get("-port")),
					Integer.parseInt(cmdLineArgs.get("-cm_port")), cmdLineArgs.get("-security_cluster"),
					pool, cmdLineArgs.get("-user"))) {
				log(410228);
				instHelper.installCleanupTasks(session);
			}
		} catch (InstallerException e) {
			throw new FMEServerException(e);
		}
	}

	/**
	 * Returns null to signal a usage error. It requires -host, -port, -user and -config, and
	 * checks only -port as an integer. For example, "-port abc" prints the port message and
	 * returns null.
	 */
	private static Map<String, String> validateCmdLine(String[] args) {
		Map<String, String> cmdLineArgs = parseArgs(args);
		if (cmdLineArgs.get("-host") == null || cmdLineArgs.get("-port") == null 
				|| cmdLineArgs.get("-user") == null
				|| cmdLineArgs.get("-config") == null) {
			return null;
		} else {
			try {
				Integer.parseInt(cmdLineArgs.get("-port"));
			} catch (NumberFormatException e) {
				System.err.println("Port numbers contain invalid integer.");
				return null;
			}
		}
		return cmdLineArgs;
	}

	/**
	 * The first session, on the main port, serves only the owner check through its security
	 * manager and is closed right away. If the owner is unknown, ensureValidOwner throws and no
	 * cleanup-port session is opened. Otherwise a new session on cleanupPort is returned, and the
	 * caller must close it.
	 */
	private IFMEServerSession connect(String host, int port, int cleanupPort, String securityCluster, FMEServerSessionConnectionPool pool, String owner) throws FMEServerException {
		try (IFMEServerSession session = connect(host, port, securityCluster, pool)) {
			ensureValidOwner(owner, session.getSecurityManager());
		}
		return connect(host, cleanupPort, securityCluster, pool);
	}

	private IFMEDeleteFileTask createDeleteFileTask(IFMECleanupManager cu, FileCleanupTaskParam param) {
		// The cleanup manager turns the source path string into a location object for the task.
		IFMELocation srcLocation = cu.createSpecificLocation(param.getSource());
		IFMEDeleteFileTask task = cu.createDeleteFileTask(param.getCategory(), param.getName(), param.getDescription(), srcLocation, param.getFileFilter(), param.getMaxFileAge());
		// The enabled flag is applied after creation because the create call takes no such
		// argument. The same pattern is used in each create method below.
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	private IFMEDeleteJobHistoryTask createDeleteJobHistoryTask(IFMECleanupManager cu, JobCleanupTaskParam param) {
		IFMEDeleteJobHistoryTask task = cu.createJobHistoryTask(param.getCategory(), param.getName(), param.getDescription(), param.getMaxJobAge());
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	private IFMEDeleteExpiredTokenTask createDeleteExpiredTokenTask(IFMECleanupManager cu, ExpiredTokenCleanupTaskParam param) {
		IFMEDeleteExpiredTokenTask task = cu.createExpiredTokenTask(param.getCategory(), param.getName(), param.getDescription(), param.getMaxAge());
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	private IFMEDeleteExpiredClientSessionTask createDeleteExpiredClientSessionTask(
			IFMECleanupManager cu, ExpiredClientSessionCleanupTaskParam param) {
		IFMEDeleteExpiredClientSessionTask task = cu.createExpiredClientSessionTask(
				param.getCategory(), param.getName(), param.getDescription(), param.getMaxAge());
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	private IFMEDeleteSystemEventHistoryTask createDeleteSystemEventTask(IFMECleanupManager cu, SystemEventCleanupTaskParam param) {
		IFMEDeleteSystemEventHistoryTask task = cu.createSystemEventTask(param.getCategory(), param.getName(), param.getDescription(), param.getMaxAge());
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	/**
	 * Installs the tasks in a fixed order by type: file, job history, expired token, expired
	 * client session, system event, then automation logs. Each call passes an add message key
	 * followed by an update message key.
	 */
	private void installCleanupTasks(IFMEServerSession session) throws FMEServerException {
		IFMECleanupManager cuMgr = session.getCleanupManager();
		for (FileCleanupTaskParam task : fileCleanupTasks) {
			IFMEDeleteFileTask cuTask = createDeleteFileTask(cuMgr, task);
			setupTask(cuMgr, cuTask, 410230, 410229);
		}
		for (JobCleanupTaskParam task : jobCleanupTasks) {
			IFMEDeleteJobHistoryTask cuTask = createDeleteJobHistoryTask(cuMgr, task);
			setupTask(cuMgr, cuTask, 410232, 410231);
		}
		for (ExpiredTokenCleanupTaskParam task : expiredTokenCleanupTasks) {
			IFMEDeleteExpiredTokenTask cuTask = createDeleteExpiredTokenTask(cuMgr, task);
			setupTask(cuMgr, cuTask, 410245, 410244);
		}
		for (ExpiredClientSessionCleanupTaskParam task : expiredClientSessionCleanupTasks) {
			IFMEDeleteExpiredClientSessionTask cuTask = createDeleteExpiredClientSessionTask(cuMgr, task);
			setupTask(cuMgr, cuTask, 410259, 410260);
		}
		for (SystemEventCleanupTaskParam task : systemEventCleanupTasks) {
			IFMEDeleteSystemEventHistoryTask cuTask = createDeleteSystemEventTask(cuMgr, task);
			setupTask(cuMgr, cuTask, 410251, 410250);
		}
		// These tasks were fully built during parsing, so they go straight to setupTask.
		for (IFMECleanupTask task : automationLogTasks) {
			setupTask(cuMgr, task, 410253, 410252);
		}
	}

	/**
	 * Existence is judged by category and name together. A match is updated in place and logged
	 * with updateTaskMsgKey. Otherwise the task is added and logged with addTaskMsgKey.
	 */
	private void setupTask(IFMECleanupManager cuMgr, IFMECleanupTask cuTask, int addTaskMsgKey, int updateTaskMsgKey) throws FMEServerException {
		if (cuMgr.taskExists(cuTask.getCategory(), cuTask.getName())) {
			cuMgr.updateTask(cuTask);
			log(updateTaskMsgKey, cuTask.getName());
		} else {
			cuMgr.addTask(cuTask);
			log(addTaskMsgKey, cuTask.getName());
		}
	}
}
