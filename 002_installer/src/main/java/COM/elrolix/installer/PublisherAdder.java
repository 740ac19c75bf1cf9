/*
 * Command-line tool that logs in to the relay manager, reads one or more XML publisher
 * definitions, and adds or updates each publisher on the server. main parses the arguments and
 * retries the login on authentication or authorization failure. It then builds publishers either
 * from one file through createPublisher, or from a directory tree through createPublishers, which
 * calls createPublisher for each file. createPublisher parses a file, takes its first PUBLISHER
 * element and passes its PROPERTY and TEMPLATE children to setPublisherProperties. The counter
 * propertyId_ is shared by these calls: it is reset at the start of each createPublisher and
 * advanced once per property set, so ids restart at zero for each publisher.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * 
 * Adds FME Server Notification Relay configuration (FMEPublisher) from the XML file to FME Server.
 * 
 */
public class PublisherAdder implements IUtilityInstallConstants {
	
	/**
	 * Sequence source for the fme_global_id attribute; because it is reset per publisher, two
	 * PROPERTY and one TEMPLATE element in a file get ids 0, 1 and 2.
	 */
	private int propertyId_ = 0;
	
    /**
     * @param args
     *            Contains parameters to be passed in, this should contain key/value pairs for host, port, user, password and config
     */
    public static void main(String[] args) {

    	Map<String, String> cmdLineArgs = ArgumentParser.parse(args);

    	// Only the number of parsed entries is checked here; a missing -rm_port makes parseInt
    	// throw below, and the outer handler turns that into the general server error exit.
    	if ( cmdLineArgs.size() < 4 ) {
    		System.out.println("Usage: PublisherAdder -host <host> -rm_port <relayer port> -user <user> -password <password> {-config <config file> | -configd <config dir>}");
    		System.exit(1);
    	}

    	try {
    	
    		String host = cmdLineArgs.get("-host");
    		int relayerPort = Integer.parseInt(cmdLineArgs.get("-rm_port"));
    		String userID = cmdLineArgs.get("-user");
    		String password = cmdLineArgs.get("-password");
  
	        // the API session factory wraps up connection information and configuration
    		IFMEServerSession fmeRelayerSession = FMEServer.createServerSession();
	       
	        //set additional properties if necessary
	        Map<String, String> directives = new HashMap<String, String>();
	       
	        //do session initialization, create connection, and apply configuration
	        // status: 0 = ok, 2 = connection failed, 3 = authentication failed, 4 = authorization failed
            int status = 0;
        	// Up to three attempts are made, and only authentication (3) or authorization (4)
        	// failures loop; any other failure sets 2 and ends the loop at once.
        	int numAttempts = 0;
            Console con = System.console();	        
            
            do {
            	try {            	
            		// New credentials are asked for only on a retry and only when a console is
            		// attached; without a console the same credentials are retried. For example,
            		// two bad passwords followed by a good one give attempts 1, 2 and 3, ending
            		// with status 0.
            		if ( (con != null) && 
            			 (status == 3 || status == 4) ) {
            			userID = con.readLine("Enter user name: ");
            			char[] pwd = con.readPassword("Enter password: ");
            			password = new String(pwd);
            		}            	
            		numAttempts++;
            		IFMEServerConnectionInfo fmeNotifierConnectionInfo = fmeRelayerSession.createServerConnectionInfo(host, relayerPort, userID, password);
            		fmeRelayerSession.init(fmeNotifierConnectionInfo, directives);
               		// Reset here so that a success after an earlier failure is not mistaken for
               		// that failure by the exit check.
               		status = 0;
            	
            	} catch ( FMEServerException e ) {
            		if ( e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHENTICATION ) {
            			System.err.println("Invalid user name or password. Please try again.");
                		status = 3;
                	} else if ( e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION ) {
                		System.err.println("User '" + userID + "' does not have permissions to add publishers.");
                		System.err.println("Please login with a different user.");
                		status = 4;
                	} else {
                		status = 2;
                	}
            	}
        	} while ( (numAttempts < 3)  && (status == 3 || status == 4) );

            // The exit code is the last status: three failed logins exit with 3 or 4, and a
            // connection failure exits with 2.
            if ( status != 0 ){
            	System.exit(status); 
       }	        

	        IFMERelayManager relayMgr = fmeRelayerSession.getRelayManager();
	        
	        PublisherAdder adder = new PublisherAdder();
	        ArrayList <IFMEPublisher> allPublishers = new ArrayList<IFMEPublisher>();
	        
	        // one XML file with one publisher definition
	        // or
	        // multiple XML files in a given directory with one publisher per file
	        String configDirPath = cmdLineArgs.get("-configd");        
	        // -configd takes precedence when both options are given; with neither, the list stays
	        // empty and nothing is sent to the server.
	        if ( configDirPath != null ) {	        	
	        	allPublishers = adder.createPublishers(relayMgr, configDirPath);		        
	        } else if ( cmdLineArgs.get("-config") != null ) {	        	
		        IFMEPublisher publisher = adder.createPublisher(relayMgr, cmdLineArgs.get("-config"));
		        allPublishers.add(publisher);	        
		    }
	        
	        // add all the publishers to FME Server Notification Relayer
	        for ( IFMEPublisher publisher : allPublishers ) {       
		        // Existence is checked by name, so rerunning the tool updates publishers rather
		        // than adding them again.
		        if ( relayMgr.publisherExists(publisher.getName()) ) {
		        	relayMgr.updatePublisher(publisher);		        		
		        	System.out.println("Updated publisher '" + publisher.getName() + "'");
		        } else {	        
		        	relayMgr.addPublisher(publisher);	
		        	System.out.println("Added new publisher '" + publisher.getName() + "'");	 
		        }		       
	        }     
	        
	        //release any connections and system resources
	        fmeRelayerSession.disconnect();
        
    	} catch ( Exception e ) {
    		// All publishers are built before any is sent, so a bad file makes the run exit with
    		// kExitServerGeneralErr before anything reaches the server; a failure during sending
    		// leaves the earlier publishers in place.
    		System.err.println(e);
    		System.exit(kExitServerGeneralErr);
    	}
    }
    
    /**
     * Creates publishers from XML files located in the subdirectories of a given directory.
     */
    public ArrayList<IFMEPublisher> createPublishers(IFMERelayManager relayMgr, String configDir) throws InstallerException {
    	ArrayList<IFMEPublisher> allPublishers = new ArrayList<IFMEPublisher>();
    	
    	File confDir = new File(configDir);    	
    	// Checked up front because listFiles returns null for a path that is not a readable
    	// directory.
    	if ( !confDir.exists() || !confDir.isDirectory() ) {
    		throw new InstallerException("Directory '" + configDir + "' does not exist or is not a directory.");
    	}
    	    	
    	// Iterate through all the subdirs 
    	File[] subDirs = confDir.listFiles();
    	// Only the contents of subdirectories are scanned; files lying directly in configDir are
    	// skipped. File.listFiles gives no guaranteed order, so publisher order may differ between
    	// systems.
    	for ( int i = 0; i < subDirs.length; i++ ) {
    		File subDir = subDirs[i];
    		if ( subDir.isDirectory() ) {
    			// each directory may contain publisher XML files
    			
    			File[] configFiles = subDir.listFiles(new FileExtensionFilter("*.xml"));
    			for ( int j = 0; j < configFiles.length; j++ ) {
    				    				
    				String confFilePath = configFiles[j].getAbsolutePath();
    				System.out.println("Found publisher config file '" + confFilePath + "'");
    				// An error in any one file aborts the whole scan, so no publishers from this
    				// directory are returned.
    				IFMEPublisher publisher = createPublisher(relayMgr, confFilePath);
    				
    				allPublishers.add(publisher);
    			}	
    		}
    	}
    	
    	return allPublishers;
    }

    /**
     * It creates an IFMEPublisher object populated with properties from the given XML file.
     */
    public IFMEPublisher createPublisher(IFMERelayManager relayMgr, String xmlConfigPath) throws InstallerException {
    	
    	// Reset per file so that fme_global_id numbering starts at zero for each publisher.
    	propertyId_ = 0;
    	
    	File xmlFile = new File(xmlConfigPath);    	
    	if ( !xmlFile.exists() ) {
    		throw new InstallerException("File '" + xmlConfigPath + "' does not exist.");
    	}
    	
        Document doc = null;
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// do not resolve external entities or DTDs
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		doc = builder.parse(xmlFile);

    		NodeList nodes = doc.getElementsByTagName("PUBLISHER");

    		// Only the first PUBLISHER element is used; any later ones in the same file are
    		// ignored.
    		if ( nodes.getLength() <= 0 ) {
    			throw new InstallerException("No publisher definition was found in config file.");
    		}

    		Element publisherElement = (Element)nodes.item(0);

    		String name = publisherElement.getAttribute("name");
    		String displayName = publisherElement.getAttribute("displayName");
            String category = publisherElement.getAttribute("propertyCategory");
           
            if ( name.isEmpty() || displayName.isEmpty() )  {
                throw new InstallerException("Publisher name or display name is not defined.");
             }    	        	        
            
            // Without a propertyCategory attribute, properties go into FMEPUBLISHERSCHEMA.
            if ( category == null || category.isEmpty() ) {
            	category = "FMEPUBLISHERSCHEMA";
            }
            
    		IFMEPublisher publisher = relayMgr.createPublisher(name, displayName);
    		IFMEPropertyAccessor propManager = publisher.getPropertyAccessor(); 	        
            if ( propManager == null ) {
            	throw new InstallerException("Failed to access publisher properties.");
            }

            // PROPERTY elements are set before TEMPLATE ones, so for a shared name the template
            // value is set last, and fme_global_id values follow this order.
            NodeList propElements = publisherElement.getElementsByTagName("PROPERTY");
            setPublisherProperties(propManager, propElements, category);
            
            propElements = publisherElement.getElementsByTagName("TEMPLATE");
            setPublisherProperties(propManager, propElements, category);
            
            return publisher;
		} catch (SAXException e) {
			// Parser and IO failures are wrapped here; an InstallerException thrown inside the try
			// passes through these handlers unchanged.
			throw new InstallerException(e);
		} catch (IOException e) {
			throw new InstallerException(e);
		} catch (ParserConfigurationException e) {
			throw new InstallerException(e);
		} 
    }
    
    /**
     * Sets the given publisher properties to a given IFMEPropertyAccessor from the given
     * list of XML elements.
     */
    void setPublisherProperties(IFMEPropertyAccessor propManager, NodeList propElements, String category) {
    	for ( int i = 0; i < propElements.getLength(); i++ ) {
        	
    		String propValue = null;   		
        	Element propElem = (Element)propElements.item(i);
        	String propName = propElem.getAttribute("name");

        	// The element name decides where the value comes from: a PROPERTY's value attribute,
        	// or a TEMPLATE's text with leading and trailing whitespace removed; any other element
        	// is skipped without using up an id.
        	if ( propElem.getNodeName().equals("PROPERTY") ) {
        		propValue = propElem.getAttribute("value");
        	} else if ( propElem.getNodeName().equals("TEMPLATE") ) {
        		// content between the TEMPLATE tags is used as a template
        		// trim leading and trailing white spaces
        		propValue = propElem.getTextContent();
        		
        		propValue = propValue.replaceAll("^\\s+","");
        		propValue = propValue.replaceAll("\\s+$", "");  
        	} else {
        		continue;
        	}
        	        	
    		propManager.setProperty(category, propName, propValue);

    		// The property object is fetched after it is set so that every remaining XML attribute
    		// can be copied onto it; for example, hidden="true" becomes attribute hidden with
    		// value true.
    		IFMEProperty property = propManager.getPropertyObject(category, propName);
			// set additional attributes (like if a property is hidden)
			NamedNodeMap attributes = propElem.getAttributes();
			for ( int j = 0; j < attributes.getLength(); j++ ) {
				Node attr = attributes.item(j);
				String attrName = attr.getNodeName();
				// name and value are skipped because they were already used as the property's key
				// and value.
				if ( attrName.equals("name") || attrName.equals("value") ) {
					continue;
				}
				String attrValue = attr.getNodeValue();
				property.setAttribute(attrName, attrValue);
			}
			// Post-increment: the first property in a file gets "0", the next "1", and so on.
			property.setAttribute("fme_global_id", String.valueOf(propertyId_++));
    	}
    }
   
}
