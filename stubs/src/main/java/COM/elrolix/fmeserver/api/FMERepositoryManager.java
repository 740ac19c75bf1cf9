// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.InMemoryServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FMERepositoryManager implements IFMERepositoryManager {
	private final Map<String, FMERepository> repositories_ = new HashMap<>();
	private final Map<String, IFMEService> services_ = new HashMap<>();

	public void addRepositoryWithOwner(String name, String description, UUID owner) throws FMEServerException {
		InMemoryServer.store(repositories_, name, new FMERepository(description, owner), false);
	}

	public boolean repositoryExists(String name) {
		return repositories_.containsKey(name);
	}

	public IFMERepository getRepository(String name) throws FMEServerException {
		if (!repositoryExists(name)) {
			throw new FMEServerException("Repository '" + name + "' does not exist.");
		}
		return repositories_.get(name);
	}

	public boolean serviceExists(String name) {
		return services_.containsKey(name);
	}

	public IFMEService getService(String name) {
		return services_.get(name);
	}

	public void addService(IFMEService service) throws FMEServerException {
		InMemoryServer.store(services_, ((FMEService) service).name_, service, false);
	}

	public void updateService(IFMEService service) throws FMEServerException {
		InMemoryServer.store(services_, ((FMEService) service).name_, service, true);
	}
}
