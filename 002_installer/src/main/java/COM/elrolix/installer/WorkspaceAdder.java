package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class encapsulates the FME Server APIs required to add repositories, workspaces, schedules and resources to FME Server.
 * It is driven by the Workspace Service Installer to perform the necessary installation tasks on the server.
 * This class is an API only and it does not have more intelligence or UI than the APIs.
 */
public class WorkspaceAdder implements IUtilityInstallConstants {

	/* Security roles */
	private static final String kFMEAdminRole = "fmeadmin";
	private static final String kFMEAuthorRole = "fmeauthor";
	private static final String kFMEUserRole = "fmeuser";
	private static final String kFMEGuestRole = "fmeguest";

	/* Permissions related to application resources */
	private static final String kFMERepDownload = "REPOSITORY_DOWNLOAD";
	private static final String kFMERepRead = "REPOSITORY_READ";
	private static final String kFMERepWrite = "REPOSITORY_WRITE";
	private static final String kFMERepRun = "REPOSITORY_EXECUTE";
	private static final String kFMERepRemove = "REPOSITORY_DELETE";
	

	private IFMEServerSession fmeServerSession_;
	private IFMEServerSession fmeSchedulerSession_;
	private IFMEServerSession fmeConfigurationSession_;

	private static final String kSecurityCategoryRepositories = "Repositories";
	private static final String kSecurityCategoryServices = "Services";

	/**
	 * Connects to an FME Server repository.
	 *
	 * @param host				The host name of the computer FME Server is running on.
	 * @param port				The port number for the FME Server Manager service.
	 * @param schedulerPort		The port number for the FME Server Scheduler service.
	 * @param configurationPort	The port number for the FME Server Configuration service.
	 * @param user				The username on the FME Server host to connect.
	 * @param password			The password for the username on the FME Server host.
	 * @throws FMEServerException Any errors encountered while communicating with the server
	 */
	public void connect(String host, int port, int schedulerPort, int configurationPort, String user, String password) throws FMEServerException {

		// Three sessions are opened with the same credentials, one per port. If a later init
		// throws, the sessions assigned earlier remain set and are closed by disconnect().
		fmeServerSession_ = FMEServer.createServerSession();

		IFMEServerConnectionInfo fmeServerConnection = fmeServerSession_.createServerConnectionInfo(host, port, user, password);

		Map<String, String> directives = new HashMap<String, String>();
		fmeServerSession_.init(fmeServerConnection, directives);

		fmeSchedulerSession_ = FMEServer.createServerSession();

		IFMEServerConnectionInfo fmeSchedulerConnection = fmeServerSession_.createServerConnectionInfo(host, schedulerPort, user, password);

		fmeSchedulerSession_.init(fmeSchedulerConnection, directives);

		fmeConfigurationSession_ = FMEServer.createServerSession();

		IFMEServerConnectionInfo configurationConnectionInfo = fmeConfigurationSession_.createServerConnectionInfo(host, configurationPort, user, password);

		fmeConfigurationSession_.init(configurationConnectionInfo, null);
	}

	/**
	 * Adds specified repository to FME Server.
	 *
	 * @param repoInfo		Repository information that contains repository name, description and the access roles for the repository
	 * @return True if new repository is added; false otherwise
	 * @throws InstallerException Any errors encountered during repository addition.
	 */
	public boolean addRepository( WorkspaceServiceInstaller.RepositoryParam repoInfo) throws InstallerException {

		if (fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		boolean repoAdded = false;

		IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();

		try {
			// Only a newly created repository gets permissions. An existing one is left unchanged
			// and false is returned.
			if (!repoMan.repositoryExists(repoInfo.name_)) {
				// Add repository
				repoMan.addRepository(repoInfo.name_, repoInfo.description_);
				// If any permission call below throws, the repository stays on the server. A rerun
				// then finds it existing and skips the permissions entirely.
				repoAdded = true;

				// Update security roles
				if ((repoInfo.roles_ != null) && (!repoInfo.roles_.isEmpty())) {
					// If role list is specified, use it
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					// An explicit role map takes precedence, and isPublic_ is used only when
					// roles_ is null or empty. Without either, the repository keeps whatever
					// permissions the server assigns.
					IFMEApplicationResource secRepoResource = secMan.getApplicationResource(kSecurityCategoryRepositories, repoInfo.name_);

					// Set the permissions for each role
					for (String role : repoInfo.roles_.keySet()) {
						// Each role gets its own call, so each role receives exactly the
						// permission names listed for it in the map.
						secRepoResource.setAssignedPermissions(Arrays.asList(new String[]{role}), repoInfo.roles_.get(role));
					}

					// The permissions set on the resource above are applied in this one update.
					secMan.updateApplicationResource(secRepoResource);
				}
				else if (repoInfo.isPublic_){
					// Set the read repository permission to guest, so that everyone can view the repository
					// Also give users permission to execute services & tools
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					IFMEApplicationResource secRepoResource = secMan.getApplicationResource(kSecurityCategoryRepositories, repoInfo.name_);
					
					// Guest users => read and run permission
					secRepoResource.setAssignedPermissions(Arrays.asList(new String[] { kFMEGuestRole }), Arrays.asList(new String[] { kFMERepRead, kFMERepRun }));
					
					// Normal users => read and run permissions
					secRepoResource.setAssignedPermissions(Arrays.asList(new String[] { kFMEUserRole }), Arrays.asList(new String[] { kFMERepRead, kFMERepRun }));
					
					// Author => all permissions
					secRepoResource.setAssignedPermissions(Arrays.asList(new String[] { kFMEAuthorRole }), Arrays.asList(new String[] { kFMERepDownload, kFMERepRead, kFMERepRun, kFMERepWrite, kFMERepRemove }));
					
					// Admin => all permissions
					secRepoResource.setAssignedPermissions(Arrays.asList(new String[] { kFMEAdminRole }), Arrays.asList(new String[] { kFMERepDownload, kFMERepRead, kFMERepRun, kFMERepWrite, kFMERepRemove }));

					secMan.updateApplicationResource(secRepoResource);
				}
			}
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		return repoAdded;
	}

	/**
	 * Adds specified workspace to FME Server with optional launch properties specified.
	 *
	 * @param repositoryName		The name of repository to which the workspace should be added.
	 * @param workspaceFilePath		The full file path to the workspace file.
	 * @param workspaceProperties	Workspace launch properties -- each key is the property category and the property name separated by a NUL character.
	 * @return True if workspace is added; false otherwise
	 * @throws InstallerException Any errors encountered during workspace addition.
	 */
	public boolean addWorkspace(String repositoryName, String workspaceFilePath, Map<String, String> workspaceProperties) throws InstallerException {

		if (fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();

		try {
			if (!repoMan.repositoryExists(repositoryName)) {
				// InstallerException is not an FMEServerException, so this is not caught below and
				// reaches the caller unwrapped.
				throw new InstallerException("Repository " + repositoryName + " does not exist.");
			}

			IFMERepository repository = repoMan.getRepository(repositoryName);

			boolean wsAdded = false;
			// Add workspace to repository
			File workspaceFile = new File(workspaceFilePath);
			String workspaceName = workspaceFile.getName();
			// The workspace is stored under its file name only, so "/a/b/c.fmw" becomes "c.fmw".
			// An item with that name is never overwritten and its properties are left alone, and
			// the method returns false.
			if (!repository.itemExists(workspaceName)) {
				repository.addItem(workspaceName, workspaceFilePath);
				wsAdded = true;

				// If props map are provided, assign them to the workspace
				if ((workspaceProperties != null) && (workspaceProperties.size() > 0)) {

					IFMEWorkspace workspace = repository.getWorkspace(workspaceName);
					IFMEPropertyAccessor propertyAccessor = workspace.getPropertyAccessor();

					for (String key : workspaceProperties.keySet()) {
						// Keys take the form category NUL name, so "Cat\0Name" splits into ["Cat",
						// "Name"]. split drops trailing empty strings, so "Cat\0" gives one part
						// and is skipped below.
						String[] parts = key.split("\0");
						// Keys without exactly one separator are skipped silently rather than
						// failing the install.
						if (parts.length != 2) {
							continue;
						}

						String propertyCategory = parts[0];
						String propertyName = parts[1];
						String propertyValue = workspaceProperties.get(key);

						propertyAccessor.setProperty(propertyCategory, propertyName, propertyValue);
					}
					// The properties set in the loop are applied in this single update, and keys
					// skipped above do not stop it.
					workspace.updatePropertyAccessor(propertyAccessor);
				}
			}
			return wsAdded;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Registers a workspace with a described FME Server service
	 *
	 * @param repositoryName		The name of repository used in registration.
	 * @param workspaceName			The name of workspace in repository to use for registration.	
	 * @param serviceName  			The name of destination service for the registration.
	 * @return True if registration completed; false otherwise
	 * @throws InstallerException Any errors encountered during registration.
	 */
	public boolean registerWorkspace(String repositoryName, String workspaceName, String serviceName) throws InstallerException {

		if (fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		try {
			IFMERepositoryManager repositoryMgr = fmeServerSession_.getRepositoryManager();

			// Registration is only done if the service already exists
			boolean serviceExists = repositoryMgr.serviceExists(serviceName);

			boolean registered = false;

			if (serviceExists) {
				IFMERepository repository = repositoryMgr.getRepository(repositoryName);
				// An existing workspace/service registration is left alone and reported as false,
				// so repeated installs do not register twice.
				if (!repository.workspaceServiceExists(workspaceName, serviceName)) {
					repository.registerWorkspaceService(workspaceName, serviceName);
					registered = true;
				}
			}
			return registered;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Adds specified resource to FME Server
	 *
	 * @param repositoryName		The name of repository that will receive the resource.
	 * @param itemName				The name of the item, within the repository, to which the resource will be added.
	 * @param resourcePath			The file path of the resource to add.
	 * @return True if a new resource is added; false otherwise
	 * @throws InstallerException Any errors encountered during resource addition.	
	 */
	public boolean addResource(String repositoryName, String itemName, String resourcePath) throws InstallerException {

		if (fmeServerSession_ == null) {
			throw new InstallerException("Not connected to FME Server");
		}

		IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();

		try {
			if (!repoMan.repositoryExists(repositoryName)) {
				throw new InstallerException("Repository " + repositoryName + " does not exist.");
			}

			IFMERepository repository = repoMan.getRepository(repositoryName);
			
			// Add resource to the associated item
			boolean resAdded = false;
			// The resource name is the last path segment. A resource of that name on the item is
			// kept even if the file content differs.
			String resourceName = new File(resourcePath).getName();
			if (!repository.resourceExists(itemName, resourceName)) {
				repository.addResource(itemName, resourceName, resourcePath);
				resAdded = true;
			}
			return resAdded;
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Adds a new scheduling task for a workspace in the given repository
	 *
	 * @param repository		The name of repository containing the workspace to be scheduled.
	 * @param workspaceName		The name of the workspace of which the schedule is created.
	 * @param schedule			A container of schedule information, including start time, end time, interval, directives
	 * 							for the requests, etc.
	 * @return True if a new schedule is added; false otherwise. 
	 * @throws InstallerException Any errors encountered during schedule addition.
	 */
	public boolean addSchedule(String repository, String workspaceName, WorkspaceServiceInstaller.Schedule schedule) throws InstallerException {

		// This needs connect() to have run. Tasks go through the scheduler session, while the
		// request below is built on the main session.
		IFMEScheduleManager scheduleManager = fmeSchedulerSession_.getScheduleManager();

		try {
			// Tasks are identified by category plus name only. An existing task is never changed,
			// even if its other settings differ.
			boolean exists = scheduleManager.taskExists(schedule.taskCategory_, schedule.taskName_);
			if (exists) {
				return false;
			}
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		IFMETransformationRequest request = fmeServerSession_.createTransformationRequest(schedule.requestSubsection_, repository, workspaceName);
		request.setPublishedParameters(schedule.requestParams_);
		request.setNMDirectives(schedule.nmDirectives_);

		IFMETransformationTaskConfig taskConfig = scheduleManager.createTransformationTaskConfig(schedule.taskCategory_,
											 	  schedule.taskName_, schedule.taskDescription_, request);

		// Prepare date and time for the creation of a date interval trigger
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null or empty start or end string leaves the value null when the trigger is created.
		// Strings use a four-digit year, month, day and 24-hour time, and they are read in the
		// JVM's default time zone. SimpleDateFormat is lenient by default, so out-of-range fields
		// roll over instead of failing.
		Date startTime = null;
		Date endTime = null;

		try {
			String stime = schedule.startTime_;
			String etime = schedule.endTime_;

			if (stime != null && stime.length() > 0) {
				startTime = format.parse(stime);
			}

			if (etime != null && etime.length() > 0) {
				endTime = format.parse(etime);
			}
		}catch (ParseException e) {
			throw new InstallerException(e);
		}

		// valueOf needs the exact, case-sensitive enum constant name, and parseInt needs a plain
		// integer. Their IllegalArgumentException and NumberFormatException are not turned into
		// InstallerException.
		IFMEDateIntervalTrigger trigger = scheduleManager.createDateIntervalTrigger(startTime, endTime,
										  IFMEDateIntervalTrigger.IntervalUnit.valueOf(schedule.intervalUnit_),
										  Integer.parseInt(schedule.repeatInterval_));

		//Create a new task based on provided configuration and trigger
		try {
			IFMETask task = scheduleManager.createTask(taskConfig, trigger, schedule.isEnabled_, null);
			// Creating the task only builds it, and scheduleTask is what puts it on the server.
			scheduleManager.scheduleTask(task);
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		return true;
	}

	/**
	 * Disconnects from the server.
	 */
	public void disconnect() {
		// Any session can still be null if connect() failed partway or never ran. Disconnect
		// errors are swallowed so that all three sessions are always attempted.
		for (IFMEServerSession session : new IFMEServerSession[] { fmeServerSession_, fmeSchedulerSession_, fmeConfigurationSession_ }) {
			if (session != null) {
				try {
					session.disconnect();
				} catch (FMEServerException e) {
					// No need to report errors on unreferencing
				}
			}
		}
	}

	/**
	 * Adds a new service to FME Server
	 * @param serviceName
	 * 				The name of the new service.
	 * @param serviceDisplayName
	 * 				The 'friendly' name of the new service.
	 * @param serviceDescription
	 * 				The description for the new service.
	 * @param serviceURLPattern
	 * 				The URL pattern used by the new service.
	 * @param isEnabled
	 * 				True if this service should be enabled; false otherwise
	 * @param isWorkspaceRegAllowed
	 * 				True if registration of workspaces is allowed; false otherwise
	 * @param isCustomFormatRegAllowed
	 * 				True if registration of custom formats is allowed; false otherwise
	 * @param isCustomTransRegAllowed
	 * 				True if registration of custom transformers is allowed; false otherwise
	 * @param isTemplateRegAllowed
	 * 				True if registration of templates is allowed; false otherwise
	 * @param xmlPropertiesPath
	 * 				The path to an XML file containing the service configurations; null if no property is needed
	 * @param roles
	 * 				The list of roles and permissions requested for the service
	 * @return True if a new service is created; false otherwise
	 * @throws InstallerException Any errors encountered during service creation
	 */
	public boolean addService( String serviceName, 
								String serviceDisplayName, 
								String serviceDescription, 
								String serviceURLPattern, 
								boolean isEnabled, 
								boolean isWorkspaceRegAllowed, 
								boolean isCustomFormatRegAllowed, 
								boolean isCustomTransRegAllowed, 
								boolean isTemplateRegAllowed, 
								String xmlPropertiesPath,
								Map<String, List<String>> roles
		) throws InstallerException
	{
		IFMERepositoryManager repositoryMgr = fmeServerSession_.getRepositoryManager();

		boolean serviceAdded = false;

		try {
			// The service object is built locally before the existence check, so an existing
			// service is overwritten with all of these settings.
			IFMEService service = fmeServerSession_.createService(serviceName, serviceDisplayName, serviceDescription, normalizeURL(serviceURLPattern));
			service.setIsEnabled(isEnabled);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE, isWorkspaceRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT, isCustomFormatRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM, isCustomTransRegAllowed);
			service.setIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE, isTemplateRegAllowed);

			// An existing service is updated and its permissions reapplied below, but the method
			// still returns false.
			if (repositoryMgr.serviceExists(serviceName)) {
				repositoryMgr.updateService(service);
			}
			else {
				repositoryMgr.addService(service);
				serviceAdded = true;
			}

			// Update security roles
			if ((roles != null) && (!roles.isEmpty())) {
				// If role list is specified, use it
				IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
				IFMEApplicationResource secServiceResource = secMan.getApplicationResource(kSecurityCategoryServices, serviceName);

				// Set the permissions for each role
				for (String role : roles.keySet()) {
					secServiceResource.setAssignedPermissions(Arrays.asList(new String[]{role}), roles.get(role));
				}

				secMan.updateApplicationResource(secServiceResource);
			}

			// The service is re-read from the server, so properties are set on the stored service
			// rather than on the local object. A null here means the add or update did not take
			// effect.
			service = repositoryMgr.getService(serviceName);

			if (service == null) {
				throw new InstallerException("Failed to add service '" + serviceName + "'.");
			}

			// Set the properties to this new service
			if (xmlPropertiesPath != null) {
				// Properties are applied after permissions and only when a path is given.
				setServiceProperties(service, xmlPropertiesPath);
			}
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}

		return serviceAdded;
	}

	/**
	 * Normalizes service URL by removing an explicit port 80
	 *
	 * @param url	Service URL 
	 * @return Normalized URL
	 * @throws InstallerException If the URL is malformed
	 */
	private String normalizeURL(String url) throws InstallerException {
		try {
			URL urlObj = new URL(url);
			String output = url;

			// Rebuild the URL without the port when it is the default HTTP port
			if (urlObj.getPort() == 80) {
				StringBuilder outputURL = new StringBuilder();
				outputURL.append(urlObj.getProtocol());
				outputURL.append("://");
				outputURL.append(urlObj.getHost());
				outputURL.append(urlObj.getFile());
				output = outputURL.toString();
			}
			return output;
		} catch (MalformedURLException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * Sets a list of property elements described in the given XML file to this new service
	 *
	 * @param service	FME service object
	 * @param xmlPath	Path to the XML file
	 * @throws InstallerException Any errors found during service property setting
	 */
	private void setServiceProperties(IFMEService service, String xmlPath) throws InstallerException {
		File xmlFile = new File(xmlPath);
		// A missing file is not an error, and the service then keeps its current properties.
		if (!xmlFile.exists()) {
			return;
		}
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.parse(xmlPath);

			IFMEPropertyAccessor propManager = service.getPropertyAccessor();

			if (propManager == null) {
				throw new InstallerException("Failed to access service properties.");
			}

			// The counter restarts at 0 for each call, so the third PROPERTY in the file gets "2".
			int order = 0;

			// This matches PROPERTY elements at any depth, in document order. The category is read
			// from each element's immediate parent.
			NodeList allProperties = doc.getElementsByTagName("PROPERTY");

			for (int i = 0; i < allProperties.getLength(); i++) {
				Element propElem = (Element)allProperties.item(i);

				Element propCategory = (Element)propElem.getParentNode();

				if (propCategory != null) {
					// getAttribute returns "" when an attribute is absent, so a missing category
					// or name is passed on as an empty string.
					String category = propCategory.getAttribute("category");
					String propName = propElem.getAttribute("name");
					String propValue = propElem.getAttribute("value");

					propManager.setProperty(category, propName, propValue);

					IFMEProperty property = propManager.getPropertyObject(category, propName);
					NamedNodeMap attributes = propElem.getAttributes();

					// Set the properties of a property
					for (int j = 0; j < attributes.getLength(); j++) {
						Node attr = attributes.item(j);
						String attrName = attr.getNodeName();
						// Name and value are already set
						if (attrName.equals("name") || attrName.equals("value")) {
							continue;
						}
						String attrValue = attr.getNodeValue();
						// Any other XML attribute is copied verbatim, including an fme_global_id,
						// which the counter below then overwrites.
						property.setAttribute(attrName, attrValue);
					}

					// The fme_global_id needs to be set, and must be unique.
					// The running property counter gives each property a distinct value.
					property.setAttribute("fme_global_id", String.valueOf(order++));
				}
			}
			// All properties collected above reach the service in this one update, after the whole
			// file has been read.
			service.updatePropertyAccessor(propManager);
		} catch (SAXException e) {
			throw new InstallerException(e);
		} catch (IOException e) {
			throw new InstallerException(e);
		} catch (ParserConfigurationException e) {
			throw new InstallerException(e);
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}

	/**
	 * This goes through the configuration session, so connect() must have run first.
	 */
	void installDefaultComponents() throws InstallerException {
		try {
			fmeConfigurationSession_.getConfigurationManager().installDefaultComponents();
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
	}
}
