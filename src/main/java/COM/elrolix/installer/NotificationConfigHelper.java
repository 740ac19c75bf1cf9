/*
 * Reads a notification XML configuration once in the constructor into the DOM held in doc_, then
 * turns it into server objects. createTopics adds or updates a topic for each TOPIC element and
 * sets its permissions through the session's security manager. createConfigurations builds a
 * subscription for each CONFIGURATION element, seeds it from the named subscriber's properties,
 * and overlays the element's own PROPERTY and TEMPLATE values. Both methods stop at the first
 * invalid element, leaving earlier elements already applied, and wrap server errors in
 * InstallerException.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.notification.FMESubscription;
import COM.elrolix.fmeserver.api.notification.FMETopic;
import COM.elrolix.fmeserver.api.notification.IFMENotificationConstants;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the helper class which parses the XML config file which contains the FMENotificationManager elements.
 * The configuration can be in one of the following elements including topics or configurations or both of them.
**/

class NotificationConfigHelper implements IUtilityInstallConstants, IFMENotificationConstants
{

	/**
	 * Role and permission names used only for the default topic security, which is applied when a
	 * TOPIC has no SECURITY_ROLE children.
	 */
	private static final String kFMEAdminRole = "fmeadmin";
	private static final String kFMEAuthorRole = "fmeauthor";
	private static final String kFMEUserRole = "fmeuser";
	private static final String kFMEGuestRole = "fmeguest";
	private static final String kFMETopicRead = "TOPIC_READ";
	private static final String kFMETopicWrite = "TOPIC_WRITE";
	private static final String kFMETopicPublish = "TOPIC_PUBLISH";
	private static final String kFMETopicRemove = "TOPIC_REMOVE";

	private IFMEServerSession fmeServerSession_ = null;
	/**
	 * Parsed once by the constructor and read by both create methods; it is set whenever
	 * construction succeeds.
	 */
	private Document doc_ = null;
	/**
	 * Category passed to getApplicationResource, together with the topic name, to find a topic's
	 * security resource.
	 */
	private static final String kSecurityCategoryTopics = "Topics";
	/**
	 * Constructor for NotificationConfigHelper, which allows to parse the XML config file for 
	 * the notification configuration
	 * @param fmeServerSession which is used to provide the FMEServerSession to get the security manager.
	 * @param xmlConfigPath which is used to provide the absolute path of XML configuration file
	 * @throws InstallerException thrown when it encounters any exception
	 */
	NotificationConfigHelper(IFMEServerSession fmeServerSession, String xmlConfigPath ) throws InstallerException
	{
		fmeServerSession_ = fmeServerSession;
		// Create XML DOM Document from configuration file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try
		{
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			doc_ = builder.parse(new File(xmlConfigPath));
		}
		catch(Exception e)
		{
			// Any parsing, I/O or parser configuration failure, including a missing file, surfaces
			// as an InstallerException wrapping the cause.
			throw new InstallerException(e);
		}
	}
	
	void createTopics(String owner, IFMENotificationManager notificationMgr) throws InstallerException
	{
		// Matches TOPIC elements at any depth in the document, in document order.
		NodeList nodes = doc_.getElementsByTagName(kTopic);
		try
		{
			for(int i=0; i < nodes.getLength(); i++)
			{
				Element el = (Element)nodes.item(i);
				String name = el.getAttribute(kName);
				String description = null; 
				NodeList descp = el.getElementsByTagName(kDescription);
				if(descp.getLength() > 0)
				{
					// Only the first DESCRIPTION descendant is read; an empty one passes the check
					// below as an empty string.
					description = descp.item(0).getTextContent();
					description = trimWhiteSpaces(description);
				}
				// getAttribute returns an empty string for a missing attribute, so isEmpty catches
				// both an absent and a blank name. Topics processed before the failing one have
				// already been applied.
				if( name.isEmpty() || description == null)
				{
					throw new InstallerException("Topic name or description is not defined.");
				}
				// The topic object is built first and then either updates the existing topic or is
				// added as new; the owner is set only in the add branch.
				FMETopic topic = (FMETopic)notificationMgr.createTopic(name, description);
				if (notificationMgr.topicExists(name)) {
					notificationMgr.updateTopic(topic);
					BaseAdder.log(410233, name);
				}
				else
				{
					topic.setOwner(owner);
					notificationMgr.addTopic(topic);
					BaseAdder.log(410234, name);
				}

				// collect security roles and their permissions
				NodeList rolesElems = el.getElementsByTagName(kSecurityRole);
				// Keyed by role name, so two SECURITY_ROLE elements with the same name keep only
				// the later permission list. A role with no permissions maps to an empty list.
				Map<String, List<String>> roles = new HashMap<>();
				for (int j = 0; j < rolesElems.getLength(); j++) {
					List<String> permissions = new ArrayList<>();
					NodeList permissionsElems = ((Element) rolesElems.item(j)).getElementsByTagName(kSecurityPermission);
					for (int k = 0; k < permissionsElems.getLength(); k++) {
						permissions.add(permissionsElems.item(k).getTextContent());
					}
					roles.put(((Element) rolesElems.item(j)).getAttribute(kName), permissions);
				}
				if (!roles.isEmpty()) {
					// Set security
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					IFMEApplicationResource secTopicResource = secMan.getApplicationResource(kSecurityCategoryTopics, name);
					for (String role : roles.keySet()) {
						// Permissions are assigned role by role on one resource object, which is
						// then saved with a single update.
						secTopicResource.setAssignedPermissions(Collections.singletonList(role), roles.get(role));
					}
					secMan.updateApplicationResource(secTopicResource);
				} else {
					// Set up some default security if none is provided
					IFMESecurityManager secMan = fmeServerSession_.getSecurityManager();
					IFMEApplicationResource secTopicResource = secMan.getApplicationResource(kSecurityCategoryTopics, name);
					// Defaults: fmeguest and fmeuser may read and publish, while fmeauthor and
					// fmeadmin also get write and remove.
					secTopicResource.setAssignedPermissions(Collections.singletonList(kFMEGuestRole),Arrays.asList(new String[]{kFMETopicRead, kFMETopicPublish}));
					secTopicResource.setAssignedPermissions(Collections.singletonList(kFMEUserRole),Arrays.asList(new String[]{kFMETopicRead, kFMETopicPublish}));
					secTopicResource.setAssignedPermissions(Collections.singletonList(kFMEAuthorRole),Arrays.asList(new String[]{kFMETopicRead, kFMETopicWrite, kFMETopicPublish, kFMETopicRemove}));
					secTopicResource.setAssignedPermissions(Collections.singletonList(kFMEAdminRole),Arrays.asList(new String[]{kFMETopicRead, kFMETopicWrite, kFMETopicPublish, kFMETopicRemove}));
					secMan.updateApplicationResource(secTopicResource);
				}
			}

		}
		catch(FMEServerException e)
		{
			// Only FMEServerException is wrapped here; the InstallerException thrown for a missing
			// name or description propagates unchanged.
			throw new InstallerException(e);
		}
	}
	
	/** 
	 * Creates or updates the configurations (subscriptions) defined in the config file
	 */
	void createConfigurations(String owner, IFMENotificationManager notificationMgr) throws InstallerException
	{
		NodeList nodes = doc_.getElementsByTagName(kConfiguration);
		try
		{
			for(int i=0; i < nodes.getLength(); i++)
			{
				Element el = (Element)nodes.item(i);
				// get configuration name
				String configName = el.getAttribute(kName);
				// get subscriber name
				String subscriberName = el.getAttribute(kSubscriberLC);
				// Both attributes must be present and non-empty; a missing one reads as an empty
				// string.
				if(configName.isEmpty() || subscriberName.isEmpty())
				{
					throw new InstallerException("Configuration or subscriber name is not defined.");
				}
				
				ArrayList<String> assignedTopics = new ArrayList<>();
				// get access to assigned topics
				NodeList topics = el.getElementsByTagName(kAssignedTopic);
				for(int j=0; j < topics.getLength(); j++)
				{
					Element elTopic = (Element)topics.item(j);
					// Topic names are collected as given, without checking for empty names, before
					// the subscription is created.
					String topicName = elTopic.getAttribute(kName);
					assignedTopics.add(topicName);
					BaseAdder.log(410235, topicName, configName);
				}
				
				// create subscription
				FMESubscription config = (FMESubscription)notificationMgr.createSubscription(configName, subscriberName, assignedTopics);
				// set subscriber
				IFMESubscriber subscriber = notificationMgr.getSubscriber(subscriberName);
				// The subscriber must already exist; otherwise processing stops and earlier
				// configurations stay applied.
				if(subscriber == null)
				{
					throw new InstallerException("Subscriber " + subscriberName + " does not exist.");
				}
				IFMEPropertyAccessor propAccessor = subscriber.getPropertyAccessor();
				IFMEPropertyAccessor configProps = config.getPropertyAccessor();
				// Subscriber schema properties are copied into the subscription's data category
				// first. PROPERTY and TEMPLATE values set afterwards replace any with the same
				// name.
				for(IFMEProperty prop: propAccessor.getAllPropertyObjects("FMESUBSCRIBERSCHEMA"))
				{
					configProps.setProperty("FMESUBSCRIBERDATA", prop.getName(), prop.getValue());
				}
				setSubConfigurationProps(configProps, el);
				
				if (notificationMgr.subscriptionExists(configName)) {
					notificationMgr.updateSubscription(config);
					BaseAdder.log(410236, configName);
				} else {
					config.setOwner(owner);
					notificationMgr.addSubscription(config);
					BaseAdder.log(410237, configName);
				}
			}
		}
		catch(FMEServerException e)
		{

			throw new InstallerException(e);
		}
	}
	
	/**
	 * Sets the properties of configuration
	 */
	private void setSubConfigurationProps(IFMEPropertyAccessor configProps, Element configElement)
	{
		// PROPERTY elements contribute their value attribute. TEMPLATE elements, handled second,
		// contribute trimmed text, so for a shared name the template value is the one left.
		NodeList propElements = configElement.getElementsByTagName(kProperty);
		for(int i=0; i < propElements.getLength(); i++)
		{
			Element propElem = (Element)propElements.item(i);
			configProps.setProperty("FMESUBSCRIBERDATA", propElem.getAttribute(kName), propElem.getAttribute(kValue));
		}
		propElements = configElement.getElementsByTagName(kTemplate);
		for(int i=0; i < propElements.getLength(); i++)
		{
			Element propElem = (Element)propElements.item(i);
			String content = propElem.getTextContent();
			content = trimWhiteSpaces(content);
			configProps.setProperty("FMESUBSCRIBERDATA", propElem.getAttribute(kName), content);
		}

	}
	
	/** Used to remove any leading and ending whitespaces and new line character
	 */
	private String trimWhiteSpaces(String input)
	{
		// Strips leading, then trailing, whitespace including newlines, and leaves inner
		// whitespace alone: a newline, two spaces, Hello world, a space and a newline become just
		// Hello world.
		String output = input.replaceAll("^\\s+",  "");
		output = output.replaceAll("\\s+$", "");
		return output;
	}
}
