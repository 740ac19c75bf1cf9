/*
 * Installs content on a server through three sessions that connect stores: repositories with role
 * permissions, workspace items with thumbnails and properties, resources, workspace-to-service
 * registrations, services with properties read from an XML file, scheduled transformation tasks,
 * apps and default components. connect must run first. addRepository, addWorkspace,
 * registerWorkspace and addResource throw when the server session is unset; the other methods use
 * their sessions without that check. Most add methods change nothing when the target already
 * exists and return true only when they created it, but addService updates an existing service and
 * returns false. Server exceptions are rethrown wrapped in InstallerException.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMERepository;
import COM.elrolix.fmeserver.api.FMERepositoryManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEService;
import COM.elrolix.fmeserver.api.IFMEApp;
import COM.elrolix.fmeserver.api.IFMEAppManager;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WorkspaceAdder implements IUtilityInstallConstants {

	/**
	 * Role names used only for the default permissions a public repository gets when no roles are
	 * given.
	 */
	private static final String kFMEAdminRole  = "fmeadmin";
	private static final String kFMEAuthorRole = "fmeauthor";
	private static final String kFMEUserRole   = "fmeuser";
	private static final String kFMEGuestRole  = "fmeguest";

	/**
	 * Permission names passed to setAssignedPermissions for repository resources.
	 */
	private static final String kFMERepDownload = "REPOSITORY_DOWNLOAD";
	private static final String kFMERepRead     = "REPOSITORY_READ";
	private static final String kFMERepWrite    = "REPOSITORY_WRITE";
	private static final String kFMERepRun      = "REPOSITORY_EXECUTE";
	private static final String kFMERepRemove   = "REPOSITORY_DELETE";

	/**
	 * Sessions stored by connect; null until then. The server session serves repositories,
	 * services, security and apps, the scheduler session serves tasks, and the configuration
	 * session serves default components.
	 */
	private IFMEServerSession fmeServerSession_;
	private IFMEServerSession fmeSchedulerSession_;
	private IFMEServerSession fmeConfigurationSession_;

	/**
	 * Categories passed to getApplicationResource to look up the security resource of a repository
	 * or a service by its name.
	 */
	private static final String kSecurityCategoryRepositories = "Repositories";
	private static final String kSecurityCategoryServices     = "Services";

	WorkspaceAdder(MessageLogger logger) {
		// messages go through BaseAdder's logger, which the installer sets
	}

	public void connect(IFMEServerSession serverSession,
			IFMEServerSession schedulerSession,
			IFMEServerSession configurationSession) throws FMEServerException {
		// connect only stores the three sessions and makes no server call itself.
		this.fmeServerSession_        = serverSession;
		this.fmeSchedulerSession_     = schedulerSession;
		this.fmeConfigurationSession_ = configurationSession;
	}

	/**
	 * Add a repository if it does not exist yet. The given role permissions
	 * are applied to it; without any, a public repository gets default
	 * permissions for the standard roles.
	 *
	 * @param repoInfo repository name, description, roles and public flag
	 * @param owner owner of the new repository
	 * @return true if the repository was added
	 * @throws InstallerException
	 */
	public boolean addRepository(WorkspaceServiceInstaller.RepositoryParam repoInfo, UUID owner)
			throws InstallerException {
		// Guard that runs before any server call, so an unconnected adder fails with a clear
		// message.
		if (this.fmeServerSession_ == null)
			throw new InstallerException("Not connected to FME Server");

		boolean repoAdded = false;
		FMERepositoryManager repoMan = (FMERepositoryManager) this.fmeServerSession_
				.getRepositoryManager();
		try {
			// An existing repository is left untouched: no permissions are applied and false is
			// returned.
			if (!repoMan.repositoryExists(repoInfo.name_)) {
				repoMan.addRepositoryWithOwner(repoInfo.name_,
						repoInfo.description_, owner);
				repoAdded = true;

				// Explicit roles take precedence over the public flag, so a public repository with
				// roles gets only those roles. A repository that is neither public nor given roles
				// gets no assignments at all.
				if (repoInfo.roles_ != null && !repoInfo.roles_.isEmpty()) {
					// Grant each given role its permissions for this
					// repository
					IFMESecurityManager secMan = this.fmeServerSession_
							.getSecurityManager();

					IFMEApplicationResource secRepoResource = secMan
							.getApplicationResource(kSecurityCategoryRepositories,
									repoInfo.name_);

					// One call per role, each assigning that role's list; for example {"fmeuser":
					// [REPOSITORY_READ]} gives that role read access only.
					for (String role : repoInfo.roles_.keySet())
						secRepoResource.setAssignedPermissions(
								Collections.singletonList(role),
								repoInfo.roles_.get(role));

					// The assignments made on the resource object reach the server only through
					// this update.
					secMan.updateApplicationResource(secRepoResource);
				} else if (repoInfo.isPublic_) {
					// Grant role guest read and execute permissions for this
					// repository
					IFMESecurityManager secMan = this.fmeServerSession_
							.getSecurityManager();
					IFMEApplicationResource secRepoResource = secMan
							.getApplicationResource(kSecurityCategoryRepositories,
									repoInfo.name_);

					secRepoResource.setAssignedPermissions(Collections
							.singletonList(kFMEGuestRole), Arrays
							.asList(new String[] { kFMERepRead, kFMERepRun }));

					// Grant role user read and execute permissions for this
					// repository
					secRepoResource.setAssignedPermissions(Collections
							.singletonList(kFMEUserRole), Arrays
							.asList(new String[] { kFMERepRead, kFMERepRun }));

					// Grant role author read, execute and download permissions
					// for this repository
					secRepoResource.setAssignedPermissions(Collections
							.singletonList(kFMEAuthorRole), Arrays
							.asList(new String[] { kFMERepDownload, kFMERepRead,
									kFMERepRun }));

					// Grant role admin read, execute, delete, write and
					// download permissions for this repository
					secRepoResource.setAssignedPermissions(Collections
							.singletonList(kFMEAdminRole), Arrays
							.asList(new String[] { kFMERepDownload, kFMERepRead,
									kFMERepRun, kFMERepWrite, kFMERepRemove }));

					secMan.updateApplicationResource(secRepoResource);
				}
			}

		} catch (FMEServerException e) {
			// If the repository was created but assigning permissions failed, the exception still
			// propagates and the repository stays on the server.
			throw new InstallerException(e);
		}

		return repoAdded;
	}

	boolean addWorkspace(String repositoryName, String workspaceFilePath,
			String thumbnailPath, Map<String, String> workspaceProperties, 
			UUID owner) throws InstallerException {
		// The item name is the last part of the file path, so "C:/ws/roads.fmw" is stored as
		// "roads.fmw".
		if (this.fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		IFMERepositoryManager repoMan = this.fmeServerSession_
				.getRepositoryManager();

		try {
			if (!repoMan.repositoryExists(repositoryName)) {
				throw new InstallerException("Repository " + repositoryName
						+ " does not exist.");
			}

			FMERepository repository = (FMERepository) repoMan
					.getRepository(repositoryName);
			boolean wsAdded = false;
			File workspaceFile = new File(workspaceFilePath);
			String workspaceName = workspaceFile.getName();

			// An existing item gets no thumbnail or property changes, and false is returned.
			if (!repository.itemExists(workspaceName)) {
				repository.addItemWithOwner(workspaceName,
						workspaceFilePath, owner);
				wsAdded = true;
				// An empty path skips the thumbnail.
				if (!thumbnailPath.isEmpty())
					repository.setItemThumbnail(workspaceName, thumbnailPath);
				
				if(workspaceProperties != null && workspaceProperties.size() > 0) {
					IFMEWorkspace workspace = repository.getWorkspace(workspaceName);
					IFMEPropertyAccessor propertyAccessor = workspace.getPropertyAccessor();
					
					// Keys are "category\0name"; anything else is skipped
					for(String key : workspaceProperties.keySet()) {
						// Splits on the NUL character: "Style\0color" yields category "Style" and
						// name "color". A key with no NUL or with two NULs has the wrong part
						// count, and "Style\0" also yields one part because split drops trailing
						// empty strings.
						String[] parts = key.split("\0");
						
						if(parts.length != 2) {
							continue;
						}
						
						String propertyCategory = parts[0];
						String propertyName = parts[1];
						String propertyValue = workspaceProperties.get(key);
						propertyAccessor.setProperty(propertyCategory, propertyName, propertyValue);
					}
					
					// Properties set on the accessor are stored only by this call, once after the
					// loop.
					workspace.updatePropertyAccessor(propertyAccessor);
				}
			}

			return wsAdded;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	boolean registerWorkspace(String repositoryName, String workspaceName,
			String serviceName) throws InstallerException {
		if (this.fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		try {
			IFMERepositoryManager repositoryMgr = this.fmeServerSession_
					.getRepositoryManager();
			// A missing service is not an error; the method then returns false without touching
			// the repository.
			boolean serviceExists = repositoryMgr.serviceExists(serviceName);

			boolean registered = false;

			if (serviceExists) {
				IFMERepository repository = repositoryMgr
						.getRepository(repositoryName);
				// Registration is skipped when this workspace is already tied to the service, so
				// repeated installs return false.
				if (!repository.workspaceServiceExists(workspaceName,
						serviceName)) {
					repository.registerWorkspaceService(workspaceName,
							serviceName);
					registered = true;
				}
			}
			return registered;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Add a resource (file) to a workspace
	 * 
	 * @return true if the resource was added, false if it already existed
	 * @throws InstallerException
	 */
	public boolean addResource(String repositoryName, String itemName,
			String resourcePath) throws InstallerException {
		if (this.fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		IFMERepositoryManager repoMan = this.fmeServerSession_
				.getRepositoryManager();

		try {
			// Unlike registerWorkspace, a missing repository is an error here.
			if (!repoMan.repositoryExists(repositoryName)) {
				throw new InstallerException("Repository " + repositoryName
						+ " does not exist.");
			}

			IFMERepository repository = repoMan.getRepository(repositoryName);
			boolean resAdded = false;
			// The resource is stored under the file name of its path, so it is checked and added
			// by that name within the item.
			String resourceName = (new File(resourcePath)).getName();
			if (!repository.resourceExists(itemName, resourceName)) {
				repository.addResource(itemName, resourceName, resourcePath);
				resAdded = true;
			}

			return resAdded;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	boolean addSchedule(UUID owner, String repository, String workspaceName,
			WorkspaceServiceInstaller.Schedule schedule) throws InstallerException {

		// Uses the scheduler session; the server session is still needed below to build the
		// transformation request.
		IFMEScheduleManager scheduleManager = this.fmeSchedulerSession_
				.getScheduleManager();

		try {
			// Tasks are identified by category plus name; an existing task returns false before
			// any request or trigger is built.
			if (scheduleManager.taskExists(schedule.taskCategory_,
					schedule.taskName_))
				return false;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		// The request names the workspace to run; published parameters and directives come
		// straight from the schedule.
		IFMETransformationRequest request = this.fmeServerSession_
				.createTransformationRequest(schedule.requestSubsection_,
						repository, workspaceName);
		request.setPublishedParameters(schedule.requestParams_);
		request.setNMDirectives(schedule.nmDirectives_);

		IFMETransformationTaskConfig taskConfig = scheduleManager
				.createTransformationTaskConfig(schedule.taskCategory_,
						schedule.taskName_, schedule.taskDescription_, request);

		// Times must match this pattern. A null or empty start or end time leaves that bound null
		// when it is passed to the trigger.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startTime = null;
		Date endTime = null;

		try {
			String stime = schedule.startTime_;
			String etime = schedule.endTime_;

			if (stime != null && stime.length() > 0)
				startTime = format.parse(stime);

			if (etime != null && etime.length() > 0)
				endTime = format.parse(etime);
		} catch (ParseException e) {
			throw new InstallerException(e);
		}

		// The interval unit string must match an enum constant name exactly. valueOf and parseInt
		// throw unchecked exceptions on bad input, and those escape unwrapped because only
		// FMEServerException is caught below.
		IFMEDateIntervalTrigger trigger = scheduleManager
				.createDateIntervalTrigger(
						startTime,
						endTime,
						IFMEDateIntervalTrigger.IntervalUnit.valueOf(schedule.intervalUnit_),
						Integer.parseInt(schedule.repeatInterval_));

		try {
			FMETask task = (FMETask) scheduleManager.createTask(taskConfig,
					trigger, schedule.isEnabled_, false, null);
			// The owner is set before scheduleTask, so the stored task carries it.
			task.setOwner(owner);
			scheduleManager.scheduleTask(task);
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		return true;
	}

	public boolean addService(UUID owner, String serviceName,
			String serviceDisplayName, String serviceDescription,
			String serviceURLPattern, boolean isEnabled,
			boolean isWorkspaceRegAllowed, boolean isCustomFormatRegAllowed,
			boolean isCustomTransRegAllowed, boolean isTemplateRegAllowed,
			String xmlPropertiesPath, Map<String, List<String>> roles)
			throws InstallerException {

		// A service object is built in full each time, so an existing service is overwritten with
		// all the given settings, not merged.
		IFMERepositoryManager repositoryMgr = this.fmeServerSession_
				.getRepositoryManager();
		boolean serviceAdded = false;

		try {
			FMEService service = (FMEService) this.fmeServerSession_
					.createService(serviceName, serviceDisplayName,
							serviceDescription,
							normalizeURL(serviceURLPattern));
			service.setIsEnabled(isEnabled);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE,
					isWorkspaceRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT,
					isCustomFormatRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM,
					isCustomTransRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE,
					isTemplateRegAllowed);

			// Only a newly added service gets the owner; an update keeps the existing owner and
			// the method returns false.
			if (repositoryMgr.serviceExists(serviceName)) {
				// Update service if found
				repositoryMgr.updateService(service);
			} else {
				// Add service if not found
				service.setOwner(owner);
				repositoryMgr.addService(service);
				serviceAdded = true;
			}

			// roles may be null or empty; permissions are then left as they are
			if (roles != null && !roles.isEmpty()) {
				IFMESecurityManager secMan = this.fmeServerSession_.getSecurityManager();
				IFMEApplicationResource secServiceResource = secMan
						.getApplicationResource(kSecurityCategoryServices,
								serviceName);

				for (String role : roles.keySet())
					secServiceResource.setAssignedPermissions(
							Collections.singletonList(role), roles.get(role));
				secMan.updateApplicationResource(secServiceResource);
			}

			// Re-reading the stored service means the XML properties apply to the server's copy. A
			// null result means the add or update did not persist.
			service = (FMEService) repositoryMgr.getService(serviceName);

			if (service == null) {
				throw new InstallerException("Failed to add service '"
						+ serviceName + "'.");
			}

			// A null path skips properties; a path to a missing file is skipped silently inside
			// setServiceProperties.
			if (xmlPropertiesPath != null)
				this.setServiceProperties(service, xmlPropertiesPath);

		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		return serviceAdded;
	}

	/**
	 * Remove port if it is the default port
	 * 
	 * @param url the URL to normalize
	 * @return the URL without port 80, otherwise unchanged
	 * @throws InstallerException if the URL is malformed
	 */
	private String normalizeURL(String url) throws InstallerException {
		try {
			URL urlObj = new URL(url);
			String output = url;

			if (urlObj.getPort() == 80) {
				output = urlObj.getProtocol() + "://" + urlObj.getHost()
						+ urlObj.getFile();
			}
			return output;
		} catch (MalformedURLException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Reads every PROPERTY element in document order. Each takes its category from the parent
	 * element's category attribute, its name and value from its own attributes, and copies all
	 * other attributes onto the stored property.
	 */
	private void setServiceProperties(IFMEService service, String xmlPath)
			throws InstallerException {
		File xmlFile = new File(xmlPath);

		// A missing file is not an error; the service keeps its current properties.
		if (!xmlFile.exists())
			return;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlPath);

			IFMEPropertyAccessor propManager = service.getPropertyAccessor();

			if (propManager == null) {
				throw new InstallerException(
						"Failed to access service properties.");
			}

			// getElementsByTagName searches the whole tree, so PROPERTY elements at any depth are
			// taken, each with its direct parent as category.
			NodeList allProperties = doc.getElementsByTagName("PROPERTY");
			int order = 0;

			for (int i = 0; i < allProperties.getLength(); i++) {
				Element propElem = (Element) allProperties.item(i);

				Element propCategory = (Element) propElem.getParentNode();

				// A missing category, name or value attribute reads as an empty string, not null,
				// under DOM getAttribute rules.
				if (propCategory != null) {
					String category = propCategory.getAttribute("category");
					String propName = propElem.getAttribute("name");
					String propValue = propElem.getAttribute("value");
					propManager.setProperty(category, propName, propValue);
					// The property object is fetched after setProperty so the extra attributes
					// attach to the entry just set.
					IFMEProperty property = propManager.getPropertyObject(
							category, propName);

					NamedNodeMap attributes = propElem.getAttributes();

					// For <PROPERTY name="x" value="1" style="text"/> only style becomes an
					// attribute, since name and value are already the property itself.
					for (int j = 0; j < attributes.getLength(); j++) {
						Node attr = attributes.item(j);
						String attrName = attr.getNodeName();

						if (attrName.equals("name") || attrName.equals("value"))
							continue;

						String attrValue = attr.getNodeValue();
						property.setAttribute(attrName, attrValue);
					}
					
					// Always set fme_global_id to the property's position in
					// the file
					property.setAttribute("fme_global_id", String.valueOf(order++));
				}
			}

			// Nothing parsed above reaches the server until this single update; any exception
			// before it leaves the service unchanged.
			service.updatePropertyAccessor(propManager);
		} catch (SAXException | IOException | ParserConfigurationException | FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	void installDefaultComponents() throws InstallerException {
		try {
			// Uses the configuration session, so connect must have supplied one.
			this.fmeConfigurationSession_.getConfigurationManager()
					.installDefaultComponents();
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Add an app for a workspace if no app of that name exists yet.
	 *
	 * @param arApp app name, styling, description, workspace, service and parameters
	 * @param ownerName name of the owner of the new app
	 * @param ownerID id of the owner of the new app
	 * @return true if the app was added
	 * @throws InstallerException
	 */
	boolean addARApp(WorkspaceServiceInstaller.ARApp arApp, String ownerName,
			UUID ownerID) throws InstallerException {
		IFMEAppManager appMan = this.fmeServerSession_.getAppManager();
		try {
			// The app name alone decides existence; an existing app is not updated and false is
			// returned.
			if (appMan.appExists(arApp.name_))
				return false;

			// The app's title comes from the styling block rather than from the name.
			IFMEApp app = appMan.createApp(arApp.name_, arApp.styling_.title_,
					arApp.description_, arApp.repository_, arApp.workspace_,
					arApp.service_);
			// Parameters are added in list order, each with its show-in-app and use-default flags.
			for (WorkspaceServiceInstaller.AppParameter parameter : arApp.parameters_)
				app.addParameter(parameter.name_, parameter.value_,
						parameter.showInApp_, parameter.useDefaultValue_);
			// Both owner name and id are set before addApp, so the stored app carries them.
			app.setOwner(ownerName, ownerID);
			appMan.addApp(app);
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
		return true;
	}
}
