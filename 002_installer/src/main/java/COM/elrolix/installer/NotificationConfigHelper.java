/*
 * Reads one XML file at construction and turns its TOPIC and CONFIGURATION elements into
 * notification topics and subscriptions on the server. The constructor parses the file into a DOM
 * held in doc_, which createTopics and createConfigurations each scan on their own, so the file is
 * never re-read. createTopics adds or updates each topic and then sets role permissions on that
 * topic's security resource. createConfigurations builds each subscription, seeds its properties
 * from the named subscriber and from the element's PROPERTY and TEMPLATE children, and then adds
 * or updates it. Server API failures are rethrown as InstallerException, and whatever was already
 * sent for earlier elements stays on the server.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationConstants;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMETopic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * A helper class to import notification topics and configurations from an XML file
 * 
 */
public class NotificationConfigHelper implements IUtilityInstallConstants, IFMENotificationConstants {
	
	/**
	 * Role names used only for the default topic permissions, which apply when a TOPIC has no
	 * SECURITY_ROLE children.
	 */
	private static final String kFMEAdminRole = "fmeadmin";
	private static final String kFMEAuthorRole = "fmeauthor";
	private static final String kFMEUserRole = "fmeuser";
	private static final String kFMEGuestRole = "fmeguest";
	
	/**
	 * Permission names granted by those defaults; SECURITY_PERMISSION text from the XML is passed
	 * through as written and is not checked against these.
	 */
	private static final String kFMETopicRead = "TOPIC_READ";
	private static final String kFMETopicWrite = "TOPIC_WRITE";
	private static final String kFMETopicPublish = "TOPIC_PUBLISH";
	private static final String kFMETopicRemove = "TOPIC_REMOVE";

	private IFMEServerSession fmeServerSession_;

	private Document doc_;
	
	/**
	 * Category under which each topic's security resource is looked up by topic name.
	 */
	private static final String kSecurityCategoryTopics = "Topics";
	
	public NotificationConfigHelper(IFMEServerSession fmeServerSession, String xmlConfigPath) throws InstallerException {
		
		fmeServerSession_ = fmeServerSession;
		
        // The entity and external-DTD features are switched off before the builder is created, so
        // they apply to it; any setup or parse error, including a missing file, surfaces as
        // InstallerException.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
             // do not resolve external entities or DTDs
             factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
             DocumentBuilder builder = factory.newDocumentBuilder();
             doc_ = builder.parse( new File(xmlConfigPath) );
        } catch (Exception e) {
        	throw new InstallerException(e);
        } 
		
	}
	
	/**
	 * Create topics from an XML file 
	 */
	public void createTopics(IFMENotificationManager notificationMgr) throws InstallerException {
		
		// getElementsByTagName searches the whole document, so TOPIC elements at any depth are
		// processed, in document order.
		NodeList nodes = doc_.getElementsByTagName("TOPIC");

		try {
			for ( int i = 0; i < nodes.getLength(); i++ ) {
				
				Element el = (Element)nodes.item(i);

				String name = el.getAttribute("name");
				String description = null;
				
				// Only the first DESCRIPTION descendant counts, and its outer whitespace is
				// stripped; an empty DESCRIPTION gives an empty but non-null description that
				// passes the check below.
				NodeList descp = el.getElementsByTagName("DESCRIPTION");
				if ( descp.getLength() > 0 ) {
					description = descp.item(0).getTextContent();
					description = trimWhiteSpaces(description);
				}	
				
				// This InstallerException is not a FMEServerException, so it leaves the method
				// directly and topics handled earlier are kept.
				if ( name.isEmpty() || description == null )  {
					throw new InstallerException("Topic name or description is not defined.");
				}
				
				// The topic object is built first and only then sent as an update or an add, so
				// rerunning with the same file updates topics rather than adding them again.
				IFMETopic topic = notificationMgr.createTopic(name, description);
				
				
				if ( notificationMgr.topicExists(name) ) {
					notificationMgr.updateTopic(topic);
					System.out.println("Updated notification topic: " + name);
				} else {
					notificationMgr.addTopic(topic);
					System.out.println("Added notification topic: " + name);
				}
				
				// Deal with topic security
				NodeList rolesElems = el.getElementsByTagName("SECURITY_ROLE");
				// Keyed by role name; a second SECURITY_ROLE with the same name replaces the first
				// one's permission list.
				Map<String, List<String>> roles = new HashMap<String, List<String>>();
				for ( int j = 0; j < rolesElems.getLength(); j++ ) {
					
					List<String> permissions = new ArrayList<String>();
					NodeList permissionsElems = ((Element)rolesElems.item(j)).getElementsByTagName("SECURITY_PERMISSION");
					for ( int k = 0; k < permissionsElems.getLength(); k++ ) {
						permissions.add(permissionsElems.item(k).getTextContent());
					}
					
					roles.put(((Element)rolesElems.item(j)).getAttribute("name"), permissions);
				}
				
				if ( !roles.isEmpty() ) {
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					IFMEApplicationResource secTopicResource = secMan.getApplicationResource(kSecurityCategoryTopics, name);
					
					// Each role is assigned separately, and the resource is written back once
					// after all roles are set.
					for ( String role : roles.keySet() ) {
						secTopicResource.setAssignedPermissions(Arrays.asList(role), roles.get(role));
					}
					
					secMan.updateApplicationResource(secTopicResource);
				} else {
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					IFMEApplicationResource secTopicResource = secMan.getApplicationResource(kSecurityCategoryTopics, name);
					
					// Defaults: guest and user get read and publish, and author and admin get all
					// four permissions.
					secTopicResource.setAssignedPermissions(Arrays.asList(kFMEGuestRole), Arrays.asList(kFMETopicRead, kFMETopicPublish));
					secTopicResource.setAssignedPermissions(Arrays.asList(kFMEUserRole), Arrays.asList(kFMETopicRead, kFMETopicPublish));
					secTopicResource.setAssignedPermissions(Arrays.asList(kFMEAuthorRole), Arrays.asList(kFMETopicRead, kFMETopicWrite, kFMETopicPublish,kFMETopicRemove));
					secTopicResource.setAssignedPermissions(Arrays.asList(kFMEAdminRole), Arrays.asList(kFMETopicRead, kFMETopicWrite, kFMETopicPublish,kFMETopicRemove));
					
					secMan.updateApplicationResource(secTopicResource);
				} 			
			}
		} catch (FMEServerException e) {
			throw new InstallerException(e);
		}
 
	}

	/**
	 * Create notification configurations from an XML file
	 */
	public void createConfigurations(IFMENotificationManager notificationMgr) throws InstallerException {
			
		// Topics are referenced here only by name through ASSIGNED_TOPIC, so they are expected to
		// exist on the server when the subscription is added.
		NodeList nodes = doc_.getElementsByTagName("CONFIGURATION");
			
		try {
			for ( int i = 0; i < nodes.getLength(); i++ ) {
			
				Element el = (Element)nodes.item(i);
				
				String configName = el.getAttribute("name");
				String subscriberName = el.getAttribute("subscriber");
				
				// As in createTopics, this validation error bypasses the FMEServerException
				// handler and stops all later configurations.
				if ( configName.isEmpty() || subscriberName.isEmpty() )  {
					throw new InstallerException("Configuration or subscriber name is not defined.");
				}
				
				// Get all topics that are assigned to the current configuration
				ArrayList<String> assignedTopics = new ArrayList<String>();	
				NodeList topics = el.getElementsByTagName("ASSIGNED_TOPIC");
					
				for ( int j = 0; j < topics.getLength(); j++ ) {					
					Element elTopic = (Element)topics.item(j);					
					String topicName = elTopic.getAttribute("name");	
					assignedTopics.add(topicName);					
					System.out.println("Assigned topic '" + topicName + "' to configuration: " + configName);
				}
					
				// create the subscription/notification configuration
				IFMESubscription config = notificationMgr.createSubscription(configName, subscriberName, assignedTopics);
					
				// The subscriber lookup runs after createSubscription, so an unknown subscriber
				// name is reported here rather than by the create call.
				IFMESubscriber subscriber = notificationMgr.getSubscriber(subscriberName);
					
				if ( subscriber == null ) {
					throw new InstallerException("Subscriber " + subscriberName + " does not exist.");
				}
					
				IFMEPropertyAccessor propAccessor = subscriber.getPropertyAccessor();				
				IFMEPropertyAccessor configProps = config.getPropertyAccessor();
					
				// Every property in the subscriber's FMESUBSCRIBERSCHEMA category is copied by
				// name and value into the configuration's FMESUBSCRIBERDATA category;
				// setSubConfigurationProps runs afterwards, so its values are set last for
				// matching names.
				ArrayList<IFMEProperty> allProps = propAccessor.getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
				for ( IFMEProperty prop : allProps ) {
					configProps.setProperty("FMESUBSCRIBERDATA", prop.getName(), prop.getValue());
				}
				setSubConfigurationProps(configProps, el);
					
				if ( notificationMgr.subscriptionExists(configName) ) {
					notificationMgr.updateSubscription(config);
					System.out.println("Updated notification configuration: " + configName);
				} else {
					notificationMgr.addSubscription(config);
					System.out.println("Added notification configuration: " + configName);
				} }
			
		} catch ( FMEServerException e ) {
			throw new InstallerException(e);
		}
	}
	
	private void setSubConfigurationProps(IFMEPropertyAccessor configProps, Element configElement) throws InstallerException {
		
		// The search covers all descendants of the CONFIGURATION element, so nested PROPERTY
		// elements are included too.
		NodeList propElements = configElement.getElementsByTagName("PROPERTY");
		
		// properties may also be set in the form of PROPERTY tags
		// these properties will be set to the IFMEPropertyAccessor
		for ( int i = 0; i < propElements.getLength(); i++ ) {
			Element propElem = (Element)propElements.item(i);
			configProps.setProperty("FMESUBSCRIBERDATA", propElem.getAttribute("name"), propElem.getAttribute("value"));
		}
		
		// set the trimmed TEMPLATE content to the key given by its name attribute
		propElements = configElement.getElementsByTagName("TEMPLATE");
		// TEMPLATE text goes into the same category after the PROPERTY values, so when a name is
		// used by both, the template value is set last.
		for ( int i = 0; i < propElements.getLength(); i++ ) {
			Element propElem = (Element)propElements.item(i);
			String content = propElem.getTextContent();
			
			content = trimWhiteSpaces(content);
			
			configProps.setProperty("FMESUBSCRIBERDATA", propElem.getAttribute("name"), content);
		}
		
	}
	
	// removes leading and trailing white space
	private String trimWhiteSpaces(String input) {
		
		// Two anchored regexes strip only the ends: "\n  Hi there \n" becomes "Hi there", and the
		// inner spaces stay.
		String output = input.replaceAll("^\\s+","");
		output = output.replaceAll("\\s+$", "");
		
		return output;
	}
	
}
