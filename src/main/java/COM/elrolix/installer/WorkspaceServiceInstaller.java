/*
 * Reads an XML installation configuration that describes services, repositories and workspace
 * items, then hands each one to WorkspaceAdder to create on the server. main checks the command
 * line, builds a logger and a connection pool, and passes control to run. run loads the
 * configuration into the services_, repositories_ and items_ lists of a new instance and opens
 * three sessions, one each on the main, scheduler and configuration ports. The static nested
 * classes are plain holders that the load methods fill and that installServices and
 * installWorkspaces read. The -install option selects services only, workspaces only, or both;
 * services go before workspaces, and repositories go before the items placed in them.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.security.IFMEInternalSecurityConstants;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances only hold parsed configuration; the install work runs in static methods that read an
 * instance's three lists.
 */
public class WorkspaceServiceInstaller extends BaseAdder {
	/**
	 * Null until loadConfigFile runs; filled in document order by loadServiceDefinitions and
	 * walked in that order by installServices.
	 */
	private List<ServiceParam> services_;
	/**
	 * Holds one entry per concrete file: a wildcard item is replaced by its expansions, and a
	 * wildcard that matches nothing adds no entry.
	 */
	private List<ItemParam> items_;
	private List<RepositoryParam> repositories_;

	/**
	 * Each field is copied from an attribute of a service element; the boolean fields stay false
	 * unless the attribute reads "true", ignoring case.
	 */
	static class ServiceParam {
		String name_;
		String displayName_;
		String description_;

		String urlPattern_;

		boolean isEnabled_;

		boolean isWorkspaceRegAllowed_;
		boolean isCustomFormatRegAllowed_;
		boolean isCustomTransRegAllowed_;
		boolean isTemplateRegAllowed_;

		String xmlPropertiesPath_;

		/**
		 * Path of a flag file that must exist for this service to be installed; null when the
		 * service element has no preInstall element, and then the service is always installed.
		 */
		String preInstall_;

		/**
		 * Maps a role name to the text of its securityPermission elements; a role without
		 * permissions maps to an empty list, and a repeated role name keeps only its last list.
		 */
		Map<String, List<String>> roles_;

		ServiceParam() {
			roles_ = new HashMap<String, List<String>>();
		}
	}

	/**
	 * Built only when the schedule element has taskConfig, trigger and request elements;
	 * loadScheduleDefinitions drops it otherwise.
	 */
	static class Schedule {
		String taskCategory_;
		String taskName_;
		String taskDescription_;

		String startTime_;
		String endTime_;
		String repeatInterval_;
		String intervalUnit_;

		String requestSubsection_;

		Map<String, String> requestParams_;

		boolean isEnabled_;

		/**
		 * Keys are numbered per topic kind in document order, for example "jobsuccess_topic{0}"
		 * and "jobfailure_topic{1}", and each maps to the topic element's text.
		 */
		Map<String, String> nmDirectives_;

		Schedule() {
			requestParams_ = new HashMap<String, String>();
			nmDirectives_ = new HashMap<String, String>();
		}
	}

	static class RepositoryParam {
		String name_;
		String description_;
		boolean isPublic_;
		boolean isInternal_;
		Map<String, List<String>> roles_;

		RepositoryParam() {
			roles_ = new HashMap<String, List<String>>();
		}
	}

	static class ARApp {
		String name_;
		AppStyling styling_;
		String description_;
		String repository_;
		String workspace_;
		String service_;
		List<AppParameter> parameters_;

		ARApp() {
			parameters_ = new ArrayList<AppParameter>();
		}
	}

	static class AppParameter {
		String name_;
		String value_;
		boolean showInApp_;
		boolean useDefaultValue_;

		public AppParameter(String name, String value, boolean showInApp, boolean useDefaultValue) {
			name_ = name;
			value_ = value;
			showInApp_ = showInApp;
			useDefaultValue_ = useDefaultValue;
		}
	}

	static class AppStyling {
		String title_;

		public AppStyling(String title) {
			title_ = title;
		}

	}

	/**
	 * Describes one workspace file and everything attached to it: the services it registers with,
	 * resources, properties, schedules and apps.
	 */
	static class ItemParam {
		String type_;
		String repository_;
		String filePath_;
		String thumbnailPath_;
		boolean isInternal_;
		List<String> registeredServices_;
		List<String> resources_;
		/**
		 * Each key joins a property's category and name with a NUL character, so two properties
		 * with the same name but different categories do not collide.
		 */
		Map<String, String> properties_;
		List<Schedule> schedules_;
		List<ARApp> arApps_;

		ItemParam() {
			registeredServices_ = new ArrayList<String>();
			resources_ = new ArrayList<String>();
			properties_ = new HashMap<String, String>();
			schedules_ = new ArrayList<Schedule>();
			arApps_ = new ArrayList<ARApp>();
		}

		/**
		 * Fills new collections so a copy can change its own lists. The Schedule and ARApp objects
		 * are still the same instances as in the source, so changing one changes it for every
		 * copy.
		 */
		ItemParam(ItemParam other) {
			registeredServices_ = new ArrayList<String>();
			resources_ = new ArrayList<String>();
			properties_ = new HashMap<String, String>();
			schedules_ = new ArrayList<Schedule>();
			arApps_ = new ArrayList<ARApp>();

			type_ = other.type_;
			repository_ = other.repository_;
			filePath_ = other.filePath_;
			thumbnailPath_ = other.thumbnailPath_;
			isInternal_ = other.isInternal_;
			registeredServices_.addAll(other.registeredServices_);
			resources_.addAll(other.resources_);
			properties_.putAll(other.properties_);
			schedules_.addAll(other.schedules_);
			arApps_.addAll(other.arApps_);
		}
	}

	/**
	 * Parses the file, then replaces all three lists. A missing file raises its own message; a
	 * parser or feature-setting failure is wrapped into an InstallerException.
	 */
	private void loadConfigFile(String configFile) throws InstallerException {
		File xmlFile = new File(configFile);
		if (!xmlFile.exists()) {
			throw new InstallerException("Configuration file " + configFile + " cannot be found.");
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc;
		try {
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(configFile);

			// Each loader rebuilds its list from scratch, so calling loadConfigFile again discards
			// what an earlier call loaded.
			loadServiceDefinitions(doc);
			loadRepositoryDefinitions(doc);
			loadItemDefinitions(doc);
		}
		catch (Exception e) {
			throw new InstallerException(e);
		}
	}

	private void loadServiceDefinitions(Document doc) {
		services_ = new ArrayList<ServiceParam>();

		// Matches service elements at any depth in the document, in document order.
		NodeList services = doc.getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element elService = (Element) services.item(i);
			ServiceParam serviceParam = new ServiceParam();
			serviceParam.name_ = elService.getAttribute("name");
			serviceParam.displayName_ = elService.getAttribute("displayName");
			serviceParam.description_ = elService.getAttribute("description");
			serviceParam.urlPattern_ = elService.getAttribute("urlPattern");
			serviceParam.isEnabled_ = Boolean.parseBoolean(elService.getAttribute("isEnabled"));

			// Only the first registration element counts; without one, all four registration flags
			// remain false.
			NodeList elRegs = elService.getElementsByTagName("registration");
			if (elRegs.getLength() > 0) {
				Element elReg = (Element) elRegs.item(0);
				serviceParam.isWorkspaceRegAllowed_ = Boolean.parseBoolean(elReg.getAttribute("workspace"));
				serviceParam.isCustomFormatRegAllowed_ = Boolean.parseBoolean(elReg.getAttribute("customFormat"));
				serviceParam.isCustomTransRegAllowed_ = Boolean.parseBoolean(elReg.getAttribute("customTransformer"));
				serviceParam.isTemplateRegAllowed_ = Boolean.parseBoolean(elReg.getAttribute("template"));
			}

			Element elProp = getFirstChildByName(elService, "properties");
			if (elProp != null) {
				serviceParam.xmlPropertiesPath_ = elProp.getAttribute("path");
			}
			else {
				serviceParam.xmlPropertiesPath_ = null;
			}
			
			Element elCheck = getFirstChildByName(elService, "preInstall");
			if (elCheck != null) {
				serviceParam.preInstall_ = elCheck.getAttribute("value");
			}
			else {
				serviceParam.preInstall_ = null;
			}

			// Searches every descendant of the service, so roles nested deeper are collected too.
			NodeList rolesElems = elService.getElementsByTagName("securityRole");
			for (int j = 0; j < rolesElems.getLength(); j++) {
				List<String> permissions = new ArrayList<String>();
				NodeList permissionsElems = ((Element) rolesElems.item(j)).getElementsByTagName("securityPermission");
				for (int k = 0; k < permissionsElems.getLength(); k++)
					permissions.add(permissionsElems.item(k).getTextContent());

				serviceParam.roles_.put(((Element) rolesElems.item(j)).getAttribute("name"), permissions);
			}

			services_.add(serviceParam);
		}
	}

	private void loadRepositoryDefinitions(Document doc) {
		repositories_ = new ArrayList<RepositoryParam>();

		// Repositories are parsed the same way as services, with the same role-map rules.
		NodeList repos = doc.getElementsByTagName("repository");
		for (int i = 0; i < repos.getLength(); i++) {
			Element elRepo = (Element) repos.item(i);
			RepositoryParam repoParam = new RepositoryParam();
			repoParam.name_ = elRepo.getAttribute("name");
			repoParam.description_ = elRepo.getAttribute("description");
			repoParam.isPublic_ = Boolean.parseBoolean(elRepo.getAttribute("isPublic"));
			repoParam.isInternal_ = Boolean.parseBoolean(elRepo.getAttribute("isInternal"));

			NodeList rolesElems = elRepo.getElementsByTagName("securityRole");
			for (int j = 0; j < rolesElems.getLength(); j++) {
				List<String> permissions = new ArrayList<String>();
				NodeList permissionsElems = ((Element) rolesElems.item(j)).getElementsByTagName("securityPermission");
				for (int k = 0; k < permissionsElems.getLength(); k++)
					permissions.add(permissionsElems.item(k).getTextContent());

				repoParam.roles_.put(((Element) rolesElems.item(j)).getAttribute("name"), permissions);
			}

			repositories_.add(repoParam);
		}
	}

	private void loadItemDefinitions(Document doc) {
		items_ = new ArrayList<ItemParam>();

		// The item count is read once, and each item's nested elements are parsed before any
		// wildcard expansion.
		NodeList items = doc.getElementsByTagName("item");
		int itemCount = items.getLength();
		for (int i = 0; i < itemCount; i++) {
			Element elItem = (Element) items.item(i);
			ItemParam itemParam = new ItemParam();
			itemParam.type_ = elItem.getAttribute("type");
			itemParam.repository_ = elItem.getAttribute("repository");
			itemParam.filePath_ = elItem.getAttribute("path");
			itemParam.thumbnailPath_ = elItem.getAttribute("thumbnail");
			itemParam.isInternal_ = Boolean.parseBoolean(elItem.getAttribute("isInternal"));

			NodeList services = elItem.getElementsByTagName("registeredService");
			int serviceCount = services.getLength();
			for (int j = 0; j < serviceCount; j++) {
				Element service = (Element) services.item(j);
				itemParam.registeredServices_.add(service.getAttribute("name"));
			}

			NodeList props = elItem.getElementsByTagName("property");
			int propCount = props.getLength();
			for (int j = 0; j < propCount; j++) {
				Element prop = (Element) props.item(j);
				// For example, category "general" and name "color" give the key "general\0color";
				// a later property with the same category and name overwrites the earlier value.
				String key = prop.getAttribute("category") + "\0" + prop.getAttribute("name");
				itemParam.properties_.put(key, prop.getAttribute("value"));
			}

			// Resources are expanded here, before the item itself is expanded, so every wildcard
			// copy of the item gets the same resource paths.
			loadResourceDefinitions(elItem, itemParam);
			loadScheduleDefinitions(elItem, itemParam);
			loadARAppDefinitions(elItem, itemParam);

			// A path containing "*" becomes one ItemParam per matching file; any other path,
			// including an empty one from a missing attribute, is kept as it is.
			if (itemParam.filePath_.contains("*"))
				expandItemWildCard(itemParam, items_);
			else
				items_.add(itemParam);
		}
	}

	/**
	 * Builds one ARApp per arApp element, but only when the element contains an appStyling
	 * element.
	 */
	private void loadARAppDefinitions(Element elementItem, ItemParam itemParam) {
		NodeList elArApps = elementItem.getElementsByTagName("arApp");
		int arAppCount = elArApps.getLength();
		for (int i = 0; i < arAppCount; i++) {
			Element elArApp = (Element) elArApps.item(i);
			ARApp arApp = new ARApp();
			arApp.name_ = elArApp.getAttribute("name");

			Element elStyling = (Element) elArApp.getElementsByTagName("appStyling").item(0);
			if (elStyling != null) {
				arApp.styling_ = new AppStyling(elStyling.getAttribute("title"));
			}
			else
				continue;

			arApp.description_ = elArApp.getAttribute("description");
			arApp.repository_ = elArApp.getAttribute("repository");
			arApp.workspace_ = elArApp.getAttribute("workspace");
			arApp.service_ = elArApp.getAttribute("service");

			NodeList parameters = elArApp.getElementsByTagName("appParameter");
			int parameterCount = parameters.getLength();
			for (int j = 0; j < parameterCount; ++j) {
				Element parameter = (Element) parameters.item(j);
				AppParameter appParameter = new AppParameter(parameter.getAttribute("name"),
																										 parameter.getAttribute("value"),
																										 Boolean.parseBoolean(parameter.getAttribute("showInApp")),
																										 false);
				arApp.parameters_.add(appParameter);
			}

			itemParam.arApps_.add(arApp);
		}
	}

	/**
	 * Plain resource paths are kept as written; paths with "*" are replaced by the files they
	 * match, so a pattern with no match adds nothing.
	 */
	private void loadResourceDefinitions(Element elementItem, ItemParam itemParam) {
		NodeList resources = elementItem.getElementsByTagName("resource");
		int resourceCount = resources.getLength();
		for (int i = 0; i < resourceCount; ++i) {
			Element resource = (Element) resources.item(i);
			String path = resource.getAttribute("path");
			if (path.contains("*")) {
				expandFilePath(path, itemParam.resources_);
			}
			else {
				itemParam.resources_.add(path);
			}
		}
	}

	/**
	 * A schedule needs taskConfig, trigger and request, read in that order; the first one missing
	 * drops the schedule with no message.
	 */
	private void loadScheduleDefinitions(Element elementItem, ItemParam itemParam) {
		NodeList schedules = elementItem.getElementsByTagName("schedule");
		int scheduleCount = schedules.getLength();
		for (int i = 0; i < scheduleCount; i++) {
			Element elSchedule = (Element) schedules.item(i);
			Schedule schedule = new Schedule();
			schedule.isEnabled_ = Boolean.parseBoolean(elSchedule.getAttribute("isEnabled"));

			Element elTaskConf = (Element) elSchedule.getElementsByTagName("taskConfig").item(0);
			if (elTaskConf != null) {
				schedule.taskCategory_ = elTaskConf.getAttribute("category");
				schedule.taskName_ = elTaskConf.getAttribute("name");
				schedule.taskDescription_ = elTaskConf.getAttribute("description");
			}
			else
				continue;

			Element elTrigger = (Element) elSchedule.getElementsByTagName("trigger").item(0);
			if (elTrigger != null) {
				schedule.startTime_ = elTrigger.getAttribute("start");
				schedule.endTime_ = elTrigger.getAttribute("end");
				schedule.repeatInterval_ = elTrigger.getAttribute("interval");
				schedule.intervalUnit_ = elTrigger.getAttribute("unit");
			}
			else
				continue;

			Element elRequest = (Element) elSchedule.getElementsByTagName("request").item(0);
			if (elRequest != null) {
				schedule.requestSubsection_ = elRequest.getAttribute("subsection");

				NodeList params = elRequest.getElementsByTagName("parameter");
				int paramItemCount = params.getLength();
				for (int j = 0; j < paramItemCount; j++) {
					Element elParam = (Element) params.item(j);
					// A repeated parameter name keeps the last value.
					schedule.requestParams_.put(elParam.getAttribute("name"), elParam.getAttribute("value"));
				}
			}
			else
				continue;

			NodeList successTopics = elSchedule.getElementsByTagName("successTopic");
			for (int j = 0; j < successTopics.getLength(); j++) {
				Element elSuccessTopic = (Element) successTopics.item(j);
				// Topic elements are numbered by their position in the NodeList, so three
				// successTopic elements produce keys {0}, {1} and {2}.
				schedule.nmDirectives_.put("jobsuccess_topic{" + j + "}", elSuccessTopic.getTextContent());
			}

			NodeList failureTopics = elSchedule.getElementsByTagName("failureTopic");
			for (int j = 0; j < failureTopics.getLength(); j++) {
				Element elFailureTopic = (Element) failureTopics.item(j);
				schedule.nmDirectives_.put("jobfailure_topic{" + j + "}", elFailureTopic.getTextContent());
			}

			itemParam.schedules_.add(schedule);
		}
	}

	/**
	 * Appends to target one copy of itemParam for each file that filePath_ matches, with only
	 * filePath_ changed; target receives nothing when no file matches.
	 */
	private void expandItemWildCard(ItemParam itemParam, List<ItemParam> target) {
		String path = itemParam.filePath_;

		List<String> expandedPaths = new ArrayList<String>();
		expandFilePath(path, expandedPaths);

		Iterator<String> it = expandedPaths.iterator();
		while (it.hasNext()) {
			String fileName = it.next();
			// The copy constructor gives each expanded item its own lists.
			ItemParam subItemParam = new ItemParam(itemParam);
			subItemParam.filePath_ = fileName;

			target.add(subItemParam);
		}
	}

	private void expandFilePath(String path, List<String> paths) {
		File file = new File(path);
		// A path that names an existing directory is not treated as a pattern.
		if (file.isDirectory())
			return;

		String dir = file.getParent();
		// A bare pattern such as "*.fmw" has no parent, so it expands to nothing rather than to
		// the working directory.
		if (dir == null)
			return;

		File thisDir = new File(dir);
		if (!thisDir.exists() || !thisDir.isDirectory())
			return;

		String ext = file.getName();
		// listFiles makes no promise about order, so the expanded paths may come out in any order.
		File[] files = thisDir.listFiles(new FileExtensionFilter(ext));

		// listFiles returns null when the directory cannot be read.
		if (files == null)
			return;

		for (File curFile : files) {
			// Hidden files are left out even when they match the pattern.
			if (curFile.isHidden())
				continue;

			String expFilePath = dir + System.getProperty("file.separator") + curFile.getName();
			paths.add(expFilePath);
		}
	}

	/**
	 * Get a child of a specified parent element by name.
	 * 
	 * @param parent
	 *          The parent element
	 * @param name
	 *          The name of the child element
	 * @return The first child element found with the specified name; or null if
	 *         one is not found
	 */
	private Element getFirstChildByName(Element parent, String name) {
		// getElementsByTagName searches every descendant, so the result is the first matching
		// element at any depth in document order.
		NodeList children = parent.getElementsByTagName(name);
		if (children.getLength() > 0)
			return (Element) children.item(0);

		return null;
	}

	/**
	 * Entry point; any failure after the command line is checked ends the process with
	 * kExitServerGeneralErr.
	 */
	public static void main(String[] args) {
		Map<String, String> cmdLineArgs = validateCmdLine(args);
		if (cmdLineArgs == null) {
			System.out
					.println("Usage: WorkspaceServiceInstaller -host <host> -security_cluster <security cluster> -user <user> -port <port> -sc_port <scheduler port> -config_port <config_port> -config_file_path <config file path> -log_file_path <log file path> -config <config file> [-install service|workspace]");
			// System.exit stops here, so the code below never sees a null argument map.
			System.exit(kExitInvalidUsage);
		}

		MessageLogger logger = null;
		try {
			// The logger is created first so that later failures are written to the log; stderr is
			// used only if creating the logger fails.
			logger = createMessageLogger(cmdLineArgs.get("-config_file_path"), cmdLineArgs.get("-log_file_path"),
					"configureDemoWorkspaces.log");

			// validateCmdLine has already checked that the three ports parse as integers, so these
			// parseInt calls do not fail on them.
			FMEServerSessionConnectionPool pool = createConnectionPool(cmdLineArgs.get("-host"),
					cmdLineArgs.get("-security_cluster"), Integer.parseInt(cmdLineArgs.get("-sc_port")),
					Integer.parseInt(cmdLineArgs.get("-port")), Integer.parseInt(cmdLineArgs.get("-config_port")));

			run(cmdLineArgs, logger, pool);
		}
		catch (Exception e) {
			if (logger == null) {
				System.err.println(e.getLocalizedMessage());
			}
			else {
				logger.error(e.getLocalizedMessage());
			}

			System.exit(kExitServerGeneralErr);
		}
	}

	/**
	 * Public so that it can run with a caller's logger and pool. InstallerException from loading
	 * or installing is rethrown as FMEServerException, and other exceptions pass through
	 * unchanged.
	 */
	public static void run(Map<String, String> cmdLineArgs, MessageLogger logger, FMEServerSessionConnectionPool pool)
			throws FMEServerException {
		try {
			// Sets the logger before anything else so that the log calls below go to it.
			BaseAdder.setLogger(logger);
			WorkspaceServiceInstaller instHelper = new WorkspaceServiceInstaller();
			// Loading happens before any session is opened, so a bad configuration file fails
			// without connecting.
			instHelper.loadConfigFile(cmdLineArgs.get("-config"));
			boolean instServices = true;
			boolean instWorkspaces = true;
			String installArg = cmdLineArgs.get("-install");
			// For example, "-install service" clears instWorkspaces; any value other than
			// "service" or "workspace", or no value at all, installs both.
			if (installArg != null && installArg.equals("service")) {
				instWorkspaces = false;
			}
			if (installArg != null && installArg.equals("workspace")) {
				instServices = false;
			}
			WorkspaceAdder wa = new WorkspaceAdder(logger);

			String user = cmdLineArgs.get("-user");
			String host = cmdLineArgs.get("-host");
			int port = Integer.parseInt(cmdLineArgs.get("-port"));
			int schedulerPort = Integer.parseInt(cmdLineArgs.get("-sc_port"));
			int configurationPort = Integer.parseInt(cmdLineArgs.get("-config_port"));
			String securityCluster = cmdLineArgs.get("-security_cluster");
			// Try-with-resources closes the three sessions in reverse order even if installation
			// throws, and it closes any session already opened if a later connect fails.
			try (	final IFMEServerSession fmeServerSession = connect(host, port, securityCluster, pool);
						final IFMEServerSession fmeSchedulerSession = connect(host, schedulerPort, securityCluster, pool);
						final IFMEServerSession fmeConfigurationSession = connect(host, configurationPort, securityCluster, pool)) {
				wa.connect(fmeServerSession, fmeSchedulerSession, fmeConfigurationSession);
				if (instServices) {
					log(410217);
					wa.installDefaultComponents();
				}
				// The owner's ID is needed by both install paths, so it is resolved whatever
				// -install selects.
				UUID userId = ensureValidOwner(user, fmeServerSession.getSecurityManager());
				if (instServices) {
					log(410218);
					installServices(userId, wa, instHelper);
				}
				if (instWorkspaces) {
					installWorkspaces(user, userId, wa, instHelper);
				}
			}
		}
		catch (InstallerException e) {
			throw new FMEServerException(e);
		}
	}

	/**
	 * Returns null when a required option is missing or a port is not an integer; main then prints
	 * usage. -security_cluster and the two path options are not required here.
	 */
	private static Map<String, String> validateCmdLine(String[] args) {
		Map<String, String> cmdLineArgs = BaseAdder.parseArgs(args);
		if (cmdLineArgs.get("-host") == null || cmdLineArgs.get("-port") == null || cmdLineArgs.get("-sc_port") == null
				|| cmdLineArgs.get("-config_port") == null || cmdLineArgs.get("-user") == null
				|| cmdLineArgs.get("-config") == null) {
			return null;
		}

		// See if port arguments contain integers
		try {
			Integer.parseInt(cmdLineArgs.get("-port"));
			Integer.parseInt(cmdLineArgs.get("-sc_port"));
			Integer.parseInt(cmdLineArgs.get("-config_port"));
		}
		catch (NumberFormatException e) {
			System.err.println("Port numbers contain invalid integer.");
			return null;
		}

		return cmdLineArgs;
	}

	private static void installServices(UUID owner, WorkspaceAdder wa, WorkspaceServiceInstaller instHelper)
			throws InstallerException {
		// Services are installed in configuration order; the boolean from addService chooses which
		// of two log messages is written.
		for (ServiceParam sp : instHelper.services_) {
			if (sp.preInstall_ != null) {
				File instFlagFile = new File(sp.preInstall_);
				if (!instFlagFile.exists())
					continue;
			}
			boolean serviceAdded = wa.addService(owner, sp.name_, sp.displayName_, sp.description_, sp.urlPattern_,
					sp.isEnabled_, sp.isWorkspaceRegAllowed_, sp.isCustomFormatRegAllowed_, sp.isCustomTransRegAllowed_,
					sp.isTemplateRegAllowed_, sp.xmlPropertiesPath_, sp.roles_);

			if (serviceAdded)
				log(410219, sp.name_);
			else
				log(410220, sp.name_);
		}
	}

	private static void installWorkspaces(String ownerName, UUID ownerID, WorkspaceAdder wa,
			WorkspaceServiceInstaller instHelper) throws InstallerException {
		for (RepositoryParam repository : instHelper.repositories_) {
			if (wa.addRepository(repository,
					repository.isInternal_ ? IFMEInternalSecurityConstants.kFMEInternalSuperUserAccountID : ownerID))
				log(410221, repository.name_);
		}
		
		Iterator<ItemParam> iter = instHelper.items_.iterator();
		while (iter.hasNext()) {
			ItemParam itemInfo = iter.next();

			// Check if file exists
			String path = itemInfo.filePath_;
			File workspaceFile = new File(path);
			// A missing workspace file is reported on stderr and its item is skipped, including
			// its registrations, resources, schedules and apps.
			if (!workspaceFile.exists()) {
				System.err.println("Workspace '" + path + "' does not exist.");
				continue;
			}

			// Add workspace to specified repository
			String repository = itemInfo.repository_;
			String workspaceName = workspaceFile.getName();
			// For example, repository "Samples" and file "/data/ws/a.fmw" give the descriptor
			// "Samples/a.fmw", which is used only in log messages.
			String workspaceDescriptor = repository + "/" + workspaceName;

			if (wa.addWorkspace(repository, path, itemInfo.thumbnailPath_, itemInfo.properties_,
					itemInfo.isInternal_ ? IFMEInternalSecurityConstants.kFMEInternalSuperUserAccountID : ownerID)) {
				log(410222, workspaceName, repository);

				// Logs each stored property by splitting its key back into category and name.
				Iterator<String> propertiesIter = itemInfo.properties_.keySet().iterator();
				while (propertiesIter.hasNext()) {
					String key = propertiesIter.next();
					String[] parts = key.split("\0");
					// "general\0".split("\0") yields a single part because trailing empty strings
					// are dropped, so a property with an empty name is not logged.
					if (parts.length != 2)
						continue;

					String propertyCategory = parts[0];
					String propertyName = parts[1];
					String propertyValue = itemInfo.properties_.get(key);
					log(410223, propertyCategory, propertyName, propertyValue);
				}
			}

			// Register the workspace with services
			for (String serviceName : itemInfo.registeredServices_) {
				if (wa.registerWorkspace(repository, workspaceName, serviceName))
					log(410224, workspaceDescriptor, serviceName);
			}

			// Add resources for workspace
			for (String resPath : itemInfo.resources_) {

				// The resource is logged by file name only, for example "b.txt" from
				// "/data/res/b.txt".
				if (wa.addResource(repository, workspaceName, resPath)) {
					String resourceName = new File(resPath).getName();
					log(410225, resourceName, workspaceDescriptor);
				}
			}

			// Add schedules
			for (Schedule schedule : itemInfo.schedules_) {
				if (wa.addSchedule(ownerID, repository, workspaceName, schedule))
					log(410226, schedule.taskName_, workspaceDescriptor);
			}

			// Add ARApps for this workspace
			for (ARApp arApp : itemInfo.arApps_) {
				if (wa.addARApp(arApp, ownerName, ownerID))
					log(410265, arApp.name_, workspaceDescriptor);
			}
		}
	}
}
