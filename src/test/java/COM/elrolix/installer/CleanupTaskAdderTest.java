/*
 * Runs the cleanup task adder twice against the one in-memory server with the tasks XML from the
 * test resources. The first run must add each of six task types with its type code and settings,
 * and skip an unrecognized definition. The second run must report every task as updated.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.api.cleanup.FMECleanupTask;

import org.junit.jupiter.api.Test;

class CleanupTaskAdderTest extends InstallerTestSupport {

	/**
	 * Each row holds the task name under category Default, the type code the cleanup manager
	 * stores, and the words logged between "Added" or "Updated" and the name; for example, row one
	 * expects "Added delete file task Logs".
	 */
	private static final String[][] kTasks = {
			{ "Logs", "DELETEFILE", "delete file task" },
			{ "Jobs", "DELETEJOBHISTORY", "delete job history task" },
			{ "Tokens", "DELETEEXPIREDTOKEN", "delete expired token task" },
			{ "Sessions", "DELETEEXPIREDCLIENTSESSION", "delete expired client session task" },
			{ "Events", "DELETESYSTEMEVENT", "delete system event history task" },
			{ "AutomationLogs", "DELETEAUTOMATIONLOGS", "delete automation logs task" } };

	@Test
	void eachTaskTypeIsAddedThenUpdated() throws Exception {
		CleanupTaskAdder.run(args("-cm_port", "7073", "-config", "src/test/resources/cleanup/tasks.xml"), logger_, pool_);

		String log = log();
		for (String[] task : kTasks) {
			assertTrue(log.contains("Added " + task[2] + " " + task[0]), task[0]);
			// Cleanup tasks are keyed "category/name", so the Logs row is read as "Default/Logs".
			assertEquals(task[1], ((FMECleanupTask) kServer.cleanup_.tasks_.get("Default/" + task[0])).type_);
		}
		// The XML holds one definition the adder does not recognize: it is logged, and its task
		// Everything is not added.
		assertTrue(log.contains("Unrecognized cleanup task definition"));
		assertFalse(kServer.cleanup_.taskExists("Default", "Everything"));
		FMECleanupTask files = (FMECleanupTask) kServer.cleanup_.tasks_.get("Default/Logs");
		assertEquals("resources/logs", files.source_);
		assertEquals("*.log", files.fileFilter_);
		assertEquals(604800L, files.maxAge_);
		assertFalse(((FMECleanupTask) kServer.cleanup_.tasks_.get("Default/Events")).isEnabled_);

		// On the same server every task now exists, so each must be updated; a second add would
		// throw "'…' already exists." from the server's store.
		CleanupTaskAdder.run(args("-cm_port", "7073", "-config", "src/test/resources/cleanup/tasks.xml"), logger_, pool_);
		log = log();
		for (String[] task : kTasks) {
			assertTrue(log.contains("Updated " + task[2] + " " + task[0]), task[0]);
		}
	}
}
