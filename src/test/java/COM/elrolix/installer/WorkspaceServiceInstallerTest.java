/*
 * Runs WorkspaceServiceInstaller against the in-memory server, with install.xml or small configs
 * written to the temp folder. It checks services, repositories and their permissions, workspace
 * items, schedules and apps. The tests cover a full install, the -install switch that limits a run
 * to services or to workspaces, pre-install flag files, and a schedule whose end time does not
 * parse.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.InMemoryServer;
import COM.elrolix.fmeserver.api.FMERepository;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEService;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class WorkspaceServiceInstallerTest extends InstallerTestSupport {

	private static final String kConfig = "src/test/resources/workspaces/install.xml";

	/**
	 * The extra pairs are parsed on their own and put in last, so a flag that appears in both,
	 * such as -config, takes the extra value.
	 */
	private Map<String, String> installArgs(String config, String... more) {
		Map<String, String> args = args("-sc_port", "7074", "-config_port", "7075", "-config", config);
		args.putAll(BaseAdder.parseArgs(more));
		return args;
	}

	@Test
	void installsServicesRepositoriesAndWorkspaceItems() throws Exception {
		WorkspaceServiceInstaller.run(installArgs(kConfig), logger_, pool_);

		// The admin UUID is random in each JVM, so expected owners are read from the security
		// manager instead of being written out.
		UUID admin = kServer.security_.getUserAccount("admin").getId();
		IFMERepositoryManager repositories = kServer.repositories_;
		// A full install also marks the configuration manager's default components as installed.
		assertTrue(kServer.defaultComponentsInstalled_);

		FMEService service = (FMEService) repositories.getService("fmedatadownload");
		assertEquals(admin, service.owner_);
		assertEquals("FLAT", service.getPropertyAccessor().getPropertyObject("DATADOWNLOAD", "ZIP_LAYOUT").getValue());
		assertEquals(List.of("SERVICE_EXECUTE"), permissions("Services/fmedatadownload").get("fmeuser"));
		assertFalse(repositories.serviceExists("fmekmllink"));

		// a public repository without roles gets the default permissions; given roles replace them
		Map<String, List<String>> samples = permissions("Repositories/Samples");
		// Samples names no roles, so it gets the defaults: read and execute for fmeguest, and all
		// five repository permissions for fmeadmin.
		assertEquals(List.of("REPOSITORY_READ", "REPOSITORY_EXECUTE"), samples.get("fmeguest"));
		assertEquals(List.of("REPOSITORY_DOWNLOAD", "REPOSITORY_READ", "REPOSITORY_EXECUTE", "REPOSITORY_WRITE",
				"REPOSITORY_DELETE"), samples.get("fmeadmin"));
		// Dashboards names its roles, so fmeauthor with read is the only entry.
		assertEquals(Map.of("fmeauthor", List.of("REPOSITORY_READ")), permissions("Repositories/Dashboards"));

		// the wildcard path gives both sample workspaces, each with what its item names
		FMERepository sampleRepository = (FMERepository) repositories.getRepository("Samples");
		// Both workspaces must carry the same owner, thumbnail, queue directive, service and
		// resource from the one item that matched them.
		for (String workspace : new String[] { "roads.fmw", "parcels.fmw" }) {
			FMERepository.Item item = (FMERepository.Item) sampleRepository.getWorkspace(workspace);
			assertEquals(admin, item.owner_);
			assertEquals("src/test/resources/workspaces/samples/thumbnail.png", item.thumbnail_);
			assertEquals("Default", item.getPropertyAccessor().getPropertyObject("fme_job_submitter", "fme_queue").getValue());
			assertTrue(item.services_.contains("fmedatadownload"));
			assertTrue(item.resources_.containsKey("roads.csv"));
		}
		FMERepository.Item jobs = (FMERepository.Item) ((FMERepository) repositories.getRepository("Dashboards"))
				.getWorkspace("jobs.fmw");
		// jobs.fmw has no thumbnail, so the field stays null.
		assertEquals(null, jobs.thumbnail_);
		// Schedules are keyed "category/name", and the task belongs to the installing user.
		assertEquals(admin, kServer.schedules_.tasks_.get("Dashboards/Nightly").owner_);

		InMemoryServer.App app = kServer.apps_.apps_.get("JobsApp");
		assertEquals("Jobs", app.title_);
		assertEquals("jobs.fmw", app.workspace_);
		assertEquals(Map.of("DAYS", "7"), app.parameters_);
		assertEquals("admin", app.ownerName_);
		assertEquals(admin, app.ownerID_);
		assertTrue(log().contains("Added app 'JobsApp' for 'Dashboards/jobs.fmw'"));
	}

	@Test
	void installArgumentLimitsItToOneHalfAndFlagFilesGateServices() throws Exception {
		// present.flag exists and missing.flag is never created, so of the two gated services only
		// flaggedService passes its preInstall check.
		Files.createFile(tempDir_.resolve("present.flag"));
		String config = write("halves.xml", "<installer>"
				+ "<service name='halfService' urlPattern='http://localhost/half'/>"
				+ "<service name='flaggedService' urlPattern='http://localhost/flagged'><preInstall value='" + tempDir_.resolve("present.flag") + "'/></service>"
				+ "<service name='unflaggedService' urlPattern='http://localhost/unflagged'><preInstall value='" + tempDir_.resolve("missing.flag") + "'/></service>"
				+ "<repository name='HalfRepository' description='Only with workspaces'/>"
				+ "</installer>").toString();

		// With -install service, only services are handled; the repository waits for the workspace
		// run.
		WorkspaceServiceInstaller.run(installArgs(config, "-install", "service"), logger_, pool_);
		assertTrue(kServer.repositories_.serviceExists("halfService"));
		assertTrue(kServer.repositories_.serviceExists("flaggedService"));
		assertFalse(kServer.repositories_.serviceExists("unflaggedService"));
		assertFalse(kServer.repositories_.repositoryExists("HalfRepository"));

		WorkspaceServiceInstaller.run(installArgs(config, "-install", "workspace"), logger_, pool_);
		assertTrue(kServer.repositories_.repositoryExists("HalfRepository"));
		// HalfRepository names no roles and no other attributes besides its description, and no
		// security resource is written for it.
		assertFalse(kServer.security_.resources_.containsKey("Repositories/HalfRepository"));
		// The workspace run leaves services alone, so halfService is updated only by the next
		// service run.
		assertFalse(log().contains("Updated service 'halfService'"));

		WorkspaceServiceInstaller.run(installArgs(config, "-install", "service"), logger_, pool_);
		assertTrue(log().contains("Updated service 'halfService'"));
	}

	@Test
	void malformedScheduleTimeFailsWithoutAddingTheSchedule() throws Exception {
		// The trigger's end "next week" is not a date, so the run must fail before the schedule is
		// stored.
		String config = write("badtime.xml", "<installer><repository name='Timed'/>"
				+ "<item type='WORKSPACE' repository='Timed' path='src/test/resources/workspaces/dashboards/jobs.fmw'>"
				+ "<schedule isEnabled='true'><taskConfig category='Timed' name='Weekly'/>"
				+ "<trigger start='2026-01-01 01:00:00' end='next week' interval='1' unit='WEEK'/>"
				+ "<request subsection='REST_SERVICE'/></schedule></item></installer>").toString();

		assertThrows(FMEServerException.class, () -> WorkspaceServiceInstaller.run(installArgs(config), logger_, pool_));
		// No task is stored under the "Timed/Weekly" key.
		assertFalse(kServer.schedules_.tasks_.containsKey("Timed/Weekly"));
	}

	/**
	 * Returns the role-to-permissions map stored for a "category/name" resource; it throws
	 * NullPointerException if none was stored.
	 */
	private Map<String, List<String>> permissions(String resource) {
		return kServer.security_.resources_.get(resource).permissions_;
	}
}
