/*
 * Drives NotificationAdder.main(Map, ...) against the in-memory notification and security
 * managers. One test loads notifications.xml twice: after the first run it checks topics, their
 * role permissions and subscriptions, and after the second run it checks the "Updated" log lines.
 * The other test writes a config naming an unknown subscriber and expects the run to fail without
 * storing the configuration.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.FMESubscription;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NotificationAdderTest extends InstallerTestSupport {

	@Test
	void topicsAndConfigurationsAreAddedThenUpdated() throws Exception {
		Map<String, String> args = args("-nm_port", "7078", "-config", "src/test/resources/notifications/notifications.xml");
		NotificationAdder.main(args, logger_, pool_);

		// The owner is the -user value, admin, that args() supplies.
		assertEquals("admin", kServer.notification_.topics_.get("JOB_DONE").owner_);
		assertEquals("Published when a job is done", kServer.notification_.topics_.get("JOB_DONE").description_);
		// The permissions map has a single entry, so the topic's own role list replaces the
		// default roles entirely.
		assertEquals(Map.of("fmeauthor", List.of("TOPIC_READ", "TOPIC_PUBLISH")),
				kServer.security_.resources_.get("Topics/JOB_DONE").permissions_);
		// a topic without SECURITY_ROLEs gets the default permissions
		Map<String, List<String>> alerts = kServer.security_.resources_.get("Topics/ALERTS").permissions_;
		// By default, fmeguest and fmeuser get read and publish, while fmeauthor and fmeadmin get
		// all four topic permissions.
		assertEquals(List.of("TOPIC_READ", "TOPIC_PUBLISH"), alerts.get("fmeguest"));
		assertEquals(List.of("TOPIC_READ", "TOPIC_PUBLISH"), alerts.get("fmeuser"));
		assertEquals(List.of("TOPIC_READ", "TOPIC_WRITE", "TOPIC_PUBLISH", "TOPIC_REMOVE"), alerts.get("fmeauthor"));
		assertEquals(List.of("TOPIC_READ", "TOPIC_WRITE", "TOPIC_PUBLISH", "TOPIC_REMOVE"), alerts.get("fmeadmin"));

		FMESubscription mail = kServer.notification_.subscriptions_.get("MailOnDone");
		assertEquals("Email", mail.subscriber_);
		assertEquals(List.of("JOB_DONE"), mail.topics_);
		assertEquals("admin", mail.owner_);
		IFMEPropertyAccessor data = mail.getPropertyAccessor();
		// SMTP_SERVER must be present with an empty value, not missing, next to the filled
		// EMAIL_TO and BODY.
		assertEquals("", data.getPropertyObject("FMESUBSCRIBERDATA", "SMTP_SERVER").getValue());
		assertEquals("ops@example.com", data.getPropertyObject("FMESUBSCRIBERDATA", "EMAIL_TO").getValue());
		assertEquals("The job is done.", data.getPropertyObject("FMESUBSCRIBERDATA", "BODY").getValue());
		assertEquals(List.of("ALERTS"), kServer.notification_.subscriptions_.get("LogAlerts").topics_);

		// Both topics and configurations are now stored, so the second run must update them; an
		// add would fail with "already exists."
		NotificationAdder.main(args, logger_, pool_);
		String log = log();
		assertTrue(log.contains("Updated notification topic: JOB_DONE"));
		assertTrue(log.contains("Updated notification topic: ALERTS"));
		assertTrue(log.contains("Updated notification configuration: MailOnDone"));
		assertTrue(log.contains("Updated notification configuration: LogAlerts"));
	}

	@Test
	void configurationOfAnUnknownSubscriberFails() throws Exception {
		// Pager is not one of the subscribers the in-memory notification manager starts with
		// (Email, Logger and HTTP).
		String config = write("pager.xml", "<NOTIFICATIONS><CONFIGURATION name='PageOnCall' subscriber='Pager'>"
				+ "<ASSIGNED_TOPIC name='ALERTS'/></CONFIGURATION></NOTIFICATIONS>").toString();

		// The InstallerException is caught in NotificationAdder.main(Map, ...) and rethrown
		// wrapped in FMEServerException, keeping its message.
		FMEServerException e = assertThrows(FMEServerException.class,
				() -> NotificationAdder.main(args("-nm_port", "7078", "-config", config), logger_, pool_));
		assertTrue(e.getMessage().contains("Subscriber Pager does not exist."));
		// The failed configuration leaves no subscription behind.
		assertTrue(!kServer.notification_.subscriptionExists("PageOnCall"));
	}
}
