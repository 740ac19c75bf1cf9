package COM.elrolix.installer;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Installs or updates relay publishers from XML config files, taking either one file or every
 * *.xml file one level below a config directory.
 */
public class PublisherAdder extends BaseAdder implements IUtilityInstallConstants
{
    // unique id for properties' fme_global_id attribute
    private int propertyId_ = 0;

	/**
	 * Command-line entry that builds the pool and logger and then delegates to the map-based main.
	 * Any exception, including a non-numeric port, ends the process with kExitServerGeneralErr.
	 */
	public static void main(String[] args)
	{
		Map<String, String> cmdLineArgs = parseArgs(args);

		// This counts parsed options, not raw tokens. Seven options are required plus one of
		// -config or -configd, so eight is the minimum.
		if (cmdLineArgs.size() < 8)
		{
			System.out.println("Usage: PublisherAdder -host <host> -security_cluster <security cluster> -user <user> -port <port> -rm_port <relayer port> " +
					"-config_file_path <config file path> -log_file_path <log file path> {-config <config file> | -configd <config dir>}");
			System.exit(kExitInvalidUsage);
		}
		
		try
		{
			// Create a connection pool for the program
			FMEServerSessionConnectionPool pool = createConnectionPool(cmdLineArgs.get(kArgHostName),
					cmdLineArgs.get(kArgSecurityCluster), Integer.parseInt(cmdLineArgs.get(kArgHostPort)),
					Integer.parseInt(cmdLineArgs.get(kArgRelayerPort)));

			MessageLogger logger = createMessageLogger(cmdLineArgs.get(kArgConfigFilePath), cmdLineArgs.get(kArgLogFilePath), "addPublishers.log");

            main(cmdLineArgs, logger, pool);
		}
		catch (Exception e)
		{
			// Any unexpected exception
			System.exit(kExitServerGeneralErr);
		}
	}

	/**
	 * Creates publishers given the command line arguments using the given connection pool
	 *
	 * @param cmdLineArgs the command line arguments passed to the application
	 * @param logger the message logger for the application
	 * @param pool the pool to obtain connection sessions from
	 * @throws FMEServerException if anything unexpected occurs
	 */
	public static void main(Map<String, String> cmdLineArgs, MessageLogger logger, FMEServerSessionConnectionPool pool)
            throws FMEServerException
	{
		try
		{
			// Enable logging using messages dictionary
			setLogger(logger);

			String host = cmdLineArgs.get(kArgHostName);
			int relayerPort = Integer.parseInt(cmdLineArgs.get(kArgRelayerPort));
			int port = Integer.parseInt(cmdLineArgs.get(kArgHostPort));
			String securityCluster = cmdLineArgs.get(kArgSecurityCluster);

			// One directives map is shared by both getInternalInfo calls and both checkouts.
			Map<String, String> directives = new HashMap<>();
			IFMEServerConnectionInfo fmeServerConnectionInfo = FMEServerInternalSessionManager
                    .getInternalInfo(host, port, securityCluster, directives);

			// Acquire the FMEServer session
			try (IFMEServerSession session = pool.checkOut(fmeServerConnectionInfo, directives))
			{
                // The owner check uses the main server port, and that session is closed before the
                // relayer session is opened.
                ensureValidOwner(cmdLineArgs.get(kArgUserName), session.getSecurityManager());
			}

			IFMEServerConnectionInfo fmeRelayerConnectionInfo = FMEServerInternalSessionManager
					.getInternalInfo(host, relayerPort, securityCluster, directives);

			// Publishers are created and registered through the relayer port's session, not the
			// main server session.
			try (IFMEServerSession relayerSession = pool.checkOut(fmeRelayerConnectionInfo, directives))
			{
				IFMERelayManager relayMgr = relayerSession.getRelayManager();
                PublisherAdder adder = new PublisherAdder();
                List<IFMEPublisher> allPublishers = new ArrayList<>();
                // Creates publishers from config directory path
                String configDirPath = cmdLineArgs.get(kArgConfigDir);
                // When both -configd and -config are given, -configd wins. With neither, the list
                // stays empty and nothing is registered.
                if (configDirPath != null) {
                    allPublishers = adder.createPublishers(relayMgr, configDirPath);
                }
                else if (cmdLineArgs.get(kArgConfig) != null) {
                    // Create publisher from config file
                    IFMEPublisher publisher = adder.createPublisher(relayMgr, cmdLineArgs.get(kArgConfig));
                    allPublishers.add(publisher);
                }
                // A publisher that already exists is updated instead of added, so rerunning over
                // the same config does not try to add it twice.
                for(IFMEPublisher publisher : allPublishers) {
                    if (relayMgr.publisherExists(publisher.getName())) {
                        relayMgr.updatePublisher(publisher);
                        BaseAdder.log(410214, publisher.getName());
					}
					else {
                        relayMgr.addPublisher(publisher);
                        BaseAdder.log(410215, publisher.getName());
					}
				}
            }
		}
		catch (InstallerException e)
		{
			// Convert to FMEServerException
			throw new FMEServerException(e);
		}
	}

	private PublisherAdder()
	{
	}

	/**
	 * Creates publishers by taking input parameters of FMERelayManager and
	 * config file directory where configuration files are stored for different clients
	 *
	 * @param relayMgr represents the FMERelayManager
	 * @param configDir represents the literal name of configuration directory
	 * @throws InstallerException thrown when it encounters any exception
	 */
	private List<IFMEPublisher> createPublishers(IFMERelayManager relayMgr, String configDir) throws InstallerException
	{
        ArrayList<IFMEPublisher> allPublishers = new ArrayList<>();
        File confDir = new File(configDir);
        // Only the immediate subdirectories are scanned, so XML files directly in configDir or
        // nested deeper are ignored. The order follows listFiles, which is unspecified.
        if (confDir.exists() && confDir.isDirectory()) {
            File[] subDirs = confDir.listFiles();
            // listFiles returns null on an I/O error, and that case is treated as an empty
            // directory rather than a failure.
            if (subDirs == null) {
                return Collections.emptyList();
            }
            for (File subDir : subDirs)
            {
                if (subDir.isDirectory()) {
                    File[] configFiles = subDir.listFiles(new FileExtensionFilter("*.xml"));
                    if (configFiles != null) {
                        for (File configFile : configFiles) {
                            String confFilePath = configFile.getAbsolutePath();
                            BaseAdder.log(410216, confFilePath);
                            // If one bad file throws here, the whole batch is aborted before any
                            // publisher is registered, because registration happens in main after
                            // every file is parsed.
                            IFMEPublisher publisher = createPublisher(relayMgr, confFilePath);
                            allPublishers.add(publisher);
                        }
                    }
                }
            }
        }
        else {
            throw new InstallerException("Directory '" + configDir + "' does not exist or is not a directory.");
        }
		return allPublishers;
	}
	
	/**
	 * Creates publisher  by taking input parameters of FMERelayManager and
	 * configuration file path
	 *
	 * @param relayMgr represents FMERelayManager
	 * @param xmlConfigPath represents the literal name of configuration file in xml format.
	 * @throws InstallerException thrown when it encounters any exception
	 */
	private IFMEPublisher createPublisher(IFMERelayManager relayMgr, String xmlConfigPath) throws InstallerException
	{
        // restart property id
        propertyId_ = 0;
		// The reset above makes fme_global_id numbering start at 0 for each file, so ids are
		// unique within a publisher, not across publishers.
		File xmlFile = new File(xmlConfigPath);
		if (!xmlFile.exists())
		{
            throw new InstallerException("File '" + xmlConfigPath + "' does not exist.");
		}
		
		try
		{
			// Creates XML DOM Document from config file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFile);
				
			// Extracts the publisher definitions
			NodeList nodes = doc.getElementsByTagName(kPublisher);
			// This searches the whole document in document order, so a publisher element need not
			// be the root.
			if (nodes.getLength() <= 0)
			{
				throw new InstallerException("No publisher definition was found in config file.");
			}
			// by default, the first publisher element will be used for publisher creation.
			// the rest of publisher definitions will be ignored
			Element publisherElement = (Element)nodes.item(0);
			String name = publisherElement.getAttribute(kName);
			String displayName = publisherElement.getAttribute(kDisplayName);
			String category = publisherElement.getAttribute(kPropCategory);
			// getAttribute returns "" for a missing attribute, so the isEmpty checks are what
			// catch omitted attributes.
			if(name.isEmpty() || displayName.isEmpty())
			{
				throw new InstallerException("Publisher name or display name is not defined.");
			}
			// If the category is missing or empty, every property and template of this publisher
			// falls under FMEPUBLISHERSCHEMA.
			if ( category == null || category.isEmpty() )
			{
				category = "FMEPUBLISHERSCHEMA";
			}
			
			// create publisher
			IFMEPublisher publisher = relayMgr.createPublisher(name, displayName);
			
			// retrieve publisher's properties
			IFMEPropertyAccessor propManager = publisher.getPropertyAccessor();
			if(propManager == null)
			{
				throw new InstallerException("Failed to access publisher properties.");
			}
			// first round to loop through properties of current publisher
			NodeList propElements = publisherElement.getElementsByTagName(kProperty);
			// Properties are numbered first and templates continue after them. For example, 3
			// properties and 2 templates get ids 0-2 and 3-4. Swapping the two calls changes the
			// ids. Both searches include nested descendants.
			setPublisherProperties(propManager, propElements, category);
			// second round to loop through templates of current publisher
			propElements = publisherElement.getElementsByTagName(kTemplate);
			setPublisherProperties(propManager, propElements, category);
			
			return publisher;
		}
		catch (SAXException | IOException | ParserConfigurationException e)
		{
			// Parse and I/O failures are wrapped so that callers only ever see InstallerException.
			throw new InstallerException(e);
		}
	}

	/**
	 * Sets publisher's properties
	 *
	 * @param propManager points to FMEPropertyAccessorManager
	 * @param propElements represents properties' XML elements
	 * @param category represents property category -- FMEPUBLISHERSCHEMA
	 */
	private void setPublisherProperties(IFMEPropertyAccessor propManager, NodeList propElements, String category)
	{
		// starts iterating through properties or templates
		for(int i = 0; i < propElements.getLength(); ++i)
		{
			String propName, propValue, nodeName;
			Element propElem = (Element)propElements.item(i);
			propName = propElem.getAttribute(kName);
			nodeName = propElem.getNodeName();
			// The node list only holds elements of the requested tag, so from createPublisher the
			// default branch is not reached.
			switch (nodeName) {
				case kProperty:
					propValue = propElem.getAttribute(kValue);
					break;
				case kTemplate:
					// cut off the newline characters and the leading and trailing whitespaces
					propValue = propElem.getTextContent();
					// Strips outer whitespace, including newlines, but keeps inner line breaks.
					// For example, "\n  a\n b \n" becomes "a\n b".
					propValue = propValue.replaceAll("^\\s+",  "");
					propValue = propValue.replaceAll("\\s+$", "");
					break;
				default:
					continue;
			}
			// save property in accessor (manager)
			propManager.setProperty(category, propName, propValue);

			//
			// retrieve attributes of properties or templates
			//
			IFMEProperty property = propManager.getPropertyObject(category, propName);
			// Every other attribute is copied onto the property object as is. name and value are
			// skipped, and this applies to templates as well.
			final NamedNodeMap attributes = propElem.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++)
			{
				final Node attr = attributes.item(j);
				final String attrName = attr.getNodeName();

				// filter out name & value attributes
				if (!attrName.equals(kName) && !attrName.equals(kValue))
				{
					final String attrValue = attr.getNodeValue();
					property.setAttribute(attrName, attrValue);
				}
			}
            // The first element gets "0". Because the counter is an instance field, it carries on
            // across both setPublisherProperties calls for one publisher.
            property.setAttribute("fme_global_id", String.valueOf(propertyId_++));
		}
    }
}
