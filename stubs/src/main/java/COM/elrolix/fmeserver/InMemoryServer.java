// Stand-in for FME Server, which is not rebuilt here: see README, "stubs/".
// The one in-memory server of this JVM. Every session, from the connection pool or from
// InternalClient, reaches its managers, which keep what is added.
package COM.elrolix.fmeserver;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMERepositoryManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEService;
import COM.elrolix.fmeserver.api.IFMEApp;
import COM.elrolix.fmeserver.api.IFMEAppManager;
import COM.elrolix.fmeserver.api.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.IFMEDataCollectionManager;
import COM.elrolix.fmeserver.api.IFMEJobRouterManager;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.cleanup.FMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.notification.FMESubscription;
import COM.elrolix.fmeserver.api.notification.FMETopic;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InMemoryServer {

	public static final InMemoryServer kServer = new InMemoryServer();

	public final SecurityManager security_ = new SecurityManager();
	public final RelayManager relay_ = new RelayManager();
	public final NotificationManager notification_ = new NotificationManager();
	public final SystemEventManager systemEvents_ = new SystemEventManager();
	public final FMERepositoryManager repositories_ = new FMERepositoryManager();
	public final ScheduleManager schedules_ = new ScheduleManager();
	public final CleanupManager cleanup_ = new CleanupManager();
	public final AppManager apps_ = new AppManager();
	public boolean defaultComponentsInstalled_ = false;
	public boolean usageDataInitialized_ = false;
	public boolean defaultTagStatisticsInitialized_ = false;

	private InMemoryServer() {
	}

	/**
	 * Stores a value under its name: an add when it must not exist yet, an update when it must.
	 */
	public static <T> void store(Map<String, T> map, String name, T value, boolean exists) throws FMEServerException {
		if (map.containsKey(name) != exists) {
			throw new FMEServerException("'" + name + (exists ? "' does not exist." : "' already exists."));
		}
		map.put(name, value);
	}

	/** A session on this server: its managers are the server's. */
	public static class Session implements IFMEServerSession {
		public void close() {
		}

		public IFMESecurityManager getSecurityManager() {
			return kServer.security_;
		}

		public IFMERelayManager getRelayManager() {
			return kServer.relay_;
		}

		public IFMENotificationManager getNotificationManager() {
			return kServer.notification_;
		}

		public IFMESystemEventManager getSystemEventManager() {
			return kServer.systemEvents_;
		}

		public IFMEDataCollectionManager getDataCollectionManager() {
			return () -> kServer.usageDataInitialized_ = true;
		}

		public IFMEJobRouterManager getJobRouterManager() {
			return () -> kServer.defaultTagStatisticsInitialized_ = true;
		}

		public IFMEConfigurationManager getConfigurationManager() {
			return () -> kServer.defaultComponentsInstalled_ = true;
		}

		public IFMERepositoryManager getRepositoryManager() {
			return kServer.repositories_;
		}

		public IFMEScheduleManager getScheduleManager() {
			return kServer.schedules_;
		}

		public IFMECleanupManager getCleanupManager() {
			return kServer.cleanup_;
		}

		public IFMEAppManager getAppManager() {
			return kServer.apps_;
		}

		public IFMETransformationRequest createTransformationRequest(String subsection, String repository, String workspace) {
			return new TransformationRequest(subsection, repository, workspace);
		}

		public IFMEService createService(String name, String displayName, String description, String urlPattern) {
			return new FMEService(name, displayName, description, urlPattern);
		}
	}

	public static class SecurityManager implements IFMESecurityManager {
		private final Map<String, UUID> users_ = new HashMap<>();
		public final Map<String, ApplicationResource> resources_ = new HashMap<>();

		SecurityManager() {
			users_.put("admin", UUID.randomUUID());
		}

		public IFMEUserAccount getUserAccount(String name) {
			UUID id = users_.get(name);
			return id == null ? null : () -> id;
		}

		public IFMEApplicationResource getApplicationResource(String category, String name) {
			ApplicationResource resource = new ApplicationResource(category + "/" + name);
			ApplicationResource stored = resources_.get(resource.key_);
			if (stored != null) {
				resource.permissions_.putAll(stored.permissions_);
			}
			return resource;
		}

		public void updateApplicationResource(IFMEApplicationResource resource) {
			ApplicationResource updated = (ApplicationResource) resource;
			resources_.put(updated.key_, updated);
		}
	}

	/** The permissions of each role on one resource, such as "Repositories/Samples". */
	public static class ApplicationResource implements IFMEApplicationResource {
		private final String key_;
		public final Map<String, List<String>> permissions_ = new HashMap<>();

		ApplicationResource(String key) {
			key_ = key;
		}

		public void setAssignedPermissions(List<String> roles, List<String> permissions) {
			for (String role : roles) {
				permissions_.put(role, new ArrayList<>(permissions));
			}
		}
	}

	public static class RelayManager implements IFMERelayManager {
		public final Map<String, IFMEPublisher> publishers_ = new HashMap<>();

		public IFMEPublisher createPublisher(String name, String displayName) {
			IFMEPropertyAccessor properties = new FMEPropertyAccessor();
			return new IFMEPublisher() {
				public String getName() {
					return name;
				}

				public IFMEPropertyAccessor getPropertyAccessor() {
					return properties;
				}
			};
		}

		public boolean publisherExists(String name) {
			return publishers_.containsKey(name);
		}

		public void addPublisher(IFMEPublisher publisher) throws FMEServerException {
			store(publishers_, publisher.getName(), publisher, false);
		}

		public void updatePublisher(IFMEPublisher publisher) throws FMEServerException {
			store(publishers_, publisher.getName(), publisher, true);
		}
	}

	public static class NotificationManager implements IFMENotificationManager {
		public final Map<String, FMETopic> topics_ = new HashMap<>();
		public final Map<String, FMESubscription> subscriptions_ = new HashMap<>();
		private final Map<String, IFMESubscriber> subscribers_ = new HashMap<>();

		NotificationManager() {
			// the built-in subscribers of a fresh server, with their schema properties
			addSubscriber("Email", "SMTP_SERVER", "SMTP_PORT", "EMAIL_FROM", "EMAIL_TO");
			addSubscriber("Logger", "LOG_FILE");
			addSubscriber("HTTP", "URL");
		}

		private void addSubscriber(String name, String... schemaProperties) {
			IFMEPropertyAccessor properties = new FMEPropertyAccessor();
			for (String property : schemaProperties) {
				properties.setProperty("FMESUBSCRIBERSCHEMA", property, "");
			}
			subscribers_.put(name, () -> properties);
		}

		public FMETopic createTopic(String name, String description) {
			return new FMETopic(name, description);
		}

		public boolean topicExists(String name) {
			return topics_.containsKey(name);
		}

		public void addTopic(FMETopic topic) throws FMEServerException {
			store(topics_, topic.getName(), topic, false);
		}

		public void updateTopic(FMETopic topic) throws FMEServerException {
			store(topics_, topic.getName(), topic, true);
		}

		public FMESubscription createSubscription(String name, String subscriber, List<String> topics) {
			return new FMESubscription(name, subscriber, topics);
		}

		public IFMESubscriber getSubscriber(String name) {
			return subscribers_.get(name);
		}

		public boolean subscriptionExists(String name) {
			return subscriptions_.containsKey(name);
		}

		public void addSubscription(FMESubscription subscription) throws FMEServerException {
			store(subscriptions_, subscription.getName(), subscription, false);
		}

		public void updateSubscription(FMESubscription subscription) throws FMEServerException {
			store(subscriptions_, subscription.getName(), subscription, true);
		}
	}

	public static class SystemEventManager implements IFMESystemEventManager {
		public final Map<String, SystemEventConfig> configs_ = new LinkedHashMap<>();

		public IFMESystemEventConfig createEventConfig(String name, String displayName, String description,
				boolean isEnabled, boolean isCustom, String topic) {
			return new SystemEventConfig(name, displayName, description, topic);
		}

		public void setupEventConfig(IFMESystemEventConfig config) {
			configs_.put(config.getName(), (SystemEventConfig) config);
		}
	}

	public static class SystemEventConfig implements IFMESystemEventConfig {
		private final String name_;
		public final String displayName_;
		public final String description_;
		public final String topic_;
		private final IFMEPropertyAccessor properties_ = new FMEPropertyAccessor();

		SystemEventConfig(String name, String displayName, String description, String topic) {
			name_ = name;
			displayName_ = displayName;
			description_ = description;
			topic_ = topic;
		}

		public String getName() {
			return name_;
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}
	}

	static class TransformationRequest implements IFMETransformationRequest {
		final String subsection_;
		final String repository_;
		final String workspace_;
		final Map<String, String> parameters_ = new HashMap<>();
		final Map<String, String> directives_ = new HashMap<>();

		TransformationRequest(String subsection, String repository, String workspace) {
			subsection_ = subsection;
			repository_ = repository;
			workspace_ = workspace;
		}

		public void setPublishedParameters(Map<String, String> parameters) {
			parameters_.putAll(parameters);
		}

		public void setNMDirectives(Map<String, String> directives) {
			directives_.putAll(directives);
		}
	}

	public static class ScheduleManager implements IFMEScheduleManager {
		public final Map<String, FMETask> tasks_ = new HashMap<>();

		public boolean taskExists(String category, String name) {
			return tasks_.containsKey(category + "/" + name);
		}

		public IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name,
				String description, IFMETransformationRequest request) {
			return new TaskConfig(category, name, description, request);
		}

		public IFMEDateIntervalTrigger createDateIntervalTrigger(Date start, Date end,
				IFMEDateIntervalTrigger.IntervalUnit unit, int interval) {
			return new DateIntervalTrigger(start, end, unit, interval);
		}

		public FMETask createTask(IFMETransformationTaskConfig config, IFMEDateIntervalTrigger trigger,
				boolean isEnabled, boolean runOnce, String timeZone) {
			TaskConfig taskConfig = (TaskConfig) config;
			return new FMETask(taskConfig.category_ + "/" + taskConfig.name_, config, trigger, isEnabled);
		}

		public void scheduleTask(FMETask task) throws FMEServerException {
			store(tasks_, task.getKey(), task, false);
		}
	}

	static class TaskConfig implements IFMETransformationTaskConfig {
		final String category_;
		final String name_;
		final String description_;
		final IFMETransformationRequest request_;

		TaskConfig(String category, String name, String description, IFMETransformationRequest request) {
			category_ = category;
			name_ = name;
			description_ = description;
			request_ = request;
		}
	}

	static class DateIntervalTrigger implements IFMEDateIntervalTrigger {
		final Date start_;
		final Date end_;
		final IntervalUnit unit_;
		final int interval_;

		DateIntervalTrigger(Date start, Date end, IntervalUnit unit, int interval) {
			start_ = start;
			end_ = end;
			unit_ = unit;
			interval_ = interval;
		}
	}

	public static class CleanupManager implements IFMECleanupManager {
		public final Map<String, IFMECleanupTask> tasks_ = new HashMap<>();

		public IFMELocation createSpecificLocation(String path) {
			return new Location(path);
		}

		public FMECleanupTask createDeleteFileTask(String category, String name, String description,
				IFMELocation source, String fileFilter, long maxFileAge) {
			return new FMECleanupTask("DELETEFILE", category, name, description, ((Location) source).path_,
					fileFilter, maxFileAge);
		}

		public FMECleanupTask createJobHistoryTask(String category, String name, String description, long maxJobAge) {
			return new FMECleanupTask("DELETEJOBHISTORY", category, name, description, null, null, maxJobAge);
		}

		public FMECleanupTask createExpiredTokenTask(String category, String name, String description, long maxAge) {
			return new FMECleanupTask("DELETEEXPIREDTOKEN", category, name, description, null, null, maxAge);
		}

		public FMECleanupTask createExpiredClientSessionTask(String category, String name, String description,
				long maxAge) {
			return new FMECleanupTask("DELETEEXPIREDCLIENTSESSION", category, name, description, null, null, maxAge);
		}

		public FMECleanupTask createSystemEventTask(String category, String name, String description, long maxAge) {
			return new FMECleanupTask("DELETESYSTEMEVENT", category, name, description, null, null, maxAge);
		}

		public boolean taskExists(String category, String name) {
			return tasks_.containsKey(category + "/" + name);
		}

		public void addTask(IFMECleanupTask task) throws FMEServerException {
			store(tasks_, task.getCategory() + "/" + task.getName(), task, false);
		}

		public void updateTask(IFMECleanupTask task) throws FMEServerException {
			store(tasks_, task.getCategory() + "/" + task.getName(), task, true);
		}
	}

	static class Location implements IFMELocation {
		final String path_;

		Location(String path) {
			path_ = path;
		}
	}

	public static class AppManager implements IFMEAppManager {
		public final Map<String, App> apps_ = new HashMap<>();

		public boolean appExists(String name) {
			return apps_.containsKey(name);
		}

		public IFMEApp createApp(String name, String title, String description, String repository, String workspace,
				String service) {
			return new App(name, title, description, repository, workspace, service);
		}

		public void addApp(IFMEApp app) throws FMEServerException {
			store(apps_, ((App) app).name_, (App) app, false);
		}
	}

	public static class App implements IFMEApp {
		public final String name_;
		public final String title_;
		public final String description_;
		public final String repository_;
		public final String workspace_;
		public final String service_;
		public final Map<String, String> parameters_ = new LinkedHashMap<>();
		public String ownerName_ = null;
		public UUID ownerID_ = null;

		App(String name, String title, String description, String repository, String workspace, String service) {
			name_ = name;
			title_ = title;
			description_ = description;
			repository_ = repository;
			workspace_ = workspace;
			service_ = service;
		}

		public void addParameter(String name, String value, boolean showInApp, boolean useDefaultValue) {
			parameters_.put(name, value);
		}

		public void setOwner(String ownerName, UUID ownerID) {
			ownerName_ = ownerName;
			ownerID_ = ownerID;
		}
	}
}
