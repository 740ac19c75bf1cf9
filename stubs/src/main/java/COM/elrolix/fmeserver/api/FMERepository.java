// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.InMemoryServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FMERepository implements IFMERepository {
	public final String description_;
	public final UUID owner_;
	private final Map<String, Item> items_ = new HashMap<>();

	FMERepository(String description, UUID owner) {
		description_ = description;
		owner_ = owner;
	}

	public boolean itemExists(String name) {
		return items_.containsKey(name);
	}

	public void addItemWithOwner(String name, String path, UUID owner) throws FMEServerException {
		InMemoryServer.store(items_, name, new Item(path, owner), false);
	}

	public void setItemThumbnail(String name, String thumbnailPath) throws FMEServerException {
		item(name).thumbnail_ = thumbnailPath;
	}

	public IFMEWorkspace getWorkspace(String name) throws FMEServerException {
		return item(name);
	}

	public boolean workspaceServiceExists(String workspace, String service) throws FMEServerException {
		return item(workspace).services_.contains(service);
	}

	public void registerWorkspaceService(String workspace, String service) throws FMEServerException {
		item(workspace).services_.add(service);
	}

	public boolean resourceExists(String item, String resource) throws FMEServerException {
		return item(item).resources_.containsKey(resource);
	}

	public void addResource(String item, String resource, String path) throws FMEServerException {
		item(item).resources_.put(resource, path);
	}

	private Item item(String name) throws FMEServerException {
		Item item = items_.get(name);
		if (item == null) {
			throw new FMEServerException("Item '" + name + "' does not exist.");
		}
		return item;
	}

	/** A workspace or other item of the repository. */
	public static class Item implements IFMEWorkspace {
		public final String path_;
		public final UUID owner_;
		public String thumbnail_ = null;
		public final Set<String> services_ = new HashSet<>();
		public final Map<String, String> resources_ = new HashMap<>();
		private IFMEPropertyAccessor properties_ = new FMEPropertyAccessor();

		Item(String path, UUID owner) {
			path_ = path;
			owner_ = owner;
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}

		public void updatePropertyAccessor(IFMEPropertyAccessor accessor) {
			properties_ = accessor;
		}
	}
}
