/*
 * Opens an internal Core-type session, logs a message, and asks the job router manager to
 * initialize default tag statistics. Try-with-resources closes the session even if that call
 * throws.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;

public class DefaultTagStatisticsInitializer {

    public static void run(MessageLogger logger) throws FMEServerException {
        try (IFMEServerSession session = InternalClient.connect(Configuration.SessionType.Core)) {
            logger.inform(410267);
            session.getJobRouterManager().initializeDefaultTagStatistics();
        }
    }
}
