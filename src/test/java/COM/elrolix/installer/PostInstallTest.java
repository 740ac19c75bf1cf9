/*
 * Runs the post-install steps that PostInstallExample chains: system event setup on the notifier
 * port, then the usage data and default tag statistics initializers. Each test checks the state
 * these steps leave on the shared in-memory server and the lines they log.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.InMemoryServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The post-install part that FME Server itself runs. */
class PostInstallTest extends InstallerTestSupport {

	@Test
	void defaultSystemEventsAreSetUpOnTheNotifier() throws Exception {
		// Only host, cluster and notifier port are given, as in PostInstallExample; no user or
		// config file is passed.
		SystemEventAdder.main(BaseAdder.parseArgs(new String[] { "-host", "localhost", "-security_cluster", "default",
				"-nm_port", "7078" }), logger_, pool_);

		Map<String, InMemoryServer.SystemEventConfig> events = kServer.systemEvents_.configs_;
		// All 23 default events are set up once each.
		assertEquals(23, events.size());
		assertEquals("Warning Logged", events.get("SYSTEMEVENT_WARN_LOG").displayName_);
		assertEquals("A database connection was deleted.", events.get("SYSTEMEVENT_DATABASE_CONNECTION_DELETE").description_);
		// daysRemaining is stored as the string "7" under the eventconfigparamvalue category.
		assertEquals("7", events.get("SYSTEMEVENT_LICENSE_EXPIRY").getPropertyAccessor()
				.getPropertyObject("eventconfigparamvalue", "daysRemaining").getValue());
		String log = log();
		assertTrue(log.contains("Checking for system events..."));
		// With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
		// equals the number of occurrences, 23 here.
		assertEquals(23, log.split("Set up system event ", -1).length - 1);
	}

	@Test
	void usageDataAndDefaultTagStatisticsAreInitialized() throws Exception {
		// Both initializers take only the logger; the flags on kServer show that each one reached
		// the server.
		DataCollectionInitializer.run(logger_);
		DefaultTagStatisticsInitializer.run(logger_);

		assertTrue(kServer.usageDataInitialized_);
		assertTrue(kServer.defaultTagStatisticsInitialized_);
		assertTrue(log().contains("Initializing usage data..."));
		assertTrue(log().contains("Initializing default tag statistics..."));
	}
}
