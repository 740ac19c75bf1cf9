// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMENotificationManager {
	FMETopic createTopic(String name, String description);
	boolean topicExists(String name) throws FMEServerException;
	void addTopic(FMETopic topic) throws FMEServerException;
	void updateTopic(FMETopic topic) throws FMEServerException;
	FMESubscription createSubscription(String name, String subscriber, List<String> topics);
	IFMESubscriber getSubscriber(String name) throws FMEServerException;
	boolean subscriptionExists(String name) throws FMEServerException;
	void addSubscription(FMESubscription subscription) throws FMEServerException;
	void updateSubscription(FMESubscription subscription) throws FMEServerException;
}
