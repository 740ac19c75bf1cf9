/*
 * Checks PublisherAdder.main(Map, ...) on the relay port in three ways: with one -config file,
 * with a -configd folder whose subfolders each hold a publisher.xml, and with an unknown -user.
 * Publishers are stored by name in the relay manager, so a second run over the same file must
 * update rather than add.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import org.junit.jupiter.api.Test;

class PublisherAdderTest extends InstallerTestSupport {

	@Test
	void publisherOfOneFileIsAddedThenUpdated() throws Exception {
		PublisherAdder.main(args("-rm_port", "7072", "-config", "src/test/resources/publishers/email/publisher.xml"), logger_, pool_);

		// without a propertyCategory the properties go under FMEPUBLISHERSCHEMA
		IFMEPropertyAccessor properties = kServer.relay_.publishers_.get("EmailPublisher").getPropertyAccessor();
		// Properties are read by category and name; getAllPropertyObjects("") being empty shows
		// that nothing was stored under an empty category.
		assertEquals("imap.example.com", properties.getPropertyObject("FMEPUBLISHERSCHEMA", "IMAP_SERVER").getValue());
		assertEquals("Job *", properties.getPropertyObject("FMEPUBLISHERSCHEMA", "SUBJECT_FILTER").getValue());
		assertTrue(properties.getAllPropertyObjects("").isEmpty());

		// EmailPublisher is already stored, so this run updates it.
		PublisherAdder.main(args("-rm_port", "7072", "-config", "src/test/resources/publishers/email/publisher.xml"), logger_, pool_);
		assertTrue(log().contains("Updated publisher 'EmailPublisher'"));
	}

	@Test
	void configDirectoryGivesThePublishersOfItsSubfolders() throws Exception {
		PublisherAdder.main(args("-rm_port", "7072", "-configd", "src/test/resources/publishers"), logger_, pool_);

		String log = log();
		// The logged path uses the platform's separator, so the expected parts are joined with
		// File.separator.
		assertTrue(log.contains("Found publisher config file") && log.contains("email" + java.io.File.separator + "publisher.xml"));
		assertTrue(log.contains("websocket" + java.io.File.separator + "publisher.xml"));
		IFMEPropertyAccessor properties = kServer.relay_.publishers_.get("WebSocketPublisher").getPropertyAccessor();
		// STREAM_ID sits under WEBSOCKETSCHEMA, not FMEPUBLISHERSCHEMA, so this publisher's
		// category comes from its file.
		assertEquals("jobs", properties.getPropertyObject("WEBSOCKETSCHEMA", "STREAM_ID").getValue());
		assertTrue(kServer.relay_.publisherExists("EmailPublisher"));
	}

	@Test
	void unknownUserIsRefused() throws Exception {
		assertThrows(FMEServerException.class, () -> PublisherAdder.main(args("-user", "nobody", "-rm_port", "7072",
				"-config", "src/test/resources/publishers/websocket/publisher.xml"), logger_, pool_));
		// The missing user is reported, and no publisher line is logged, so the user check comes
		// before any publisher is touched.
		assertTrue(log().contains("User 'nobody' does not exist."));
		assertFalse(log().contains("publisher 'WebSocketPublisher'"));
	}
}
