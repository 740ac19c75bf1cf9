/*
 * Reads cleanup task definitions from an XML file and registers each one with a server's cleanup
 * manager, updating tasks whose category and name already exist. main checks the arguments, loads
 * the file, then loops through connect, install and disconnect, asking for new credentials after
 * an authentication or authorization failure, for at most three attempts. loadConfigFile must run
 * before installCleanupTasks because it creates the two task lists. connect must also run first
 * because it sets the session that installCleanupTasks reads and disconnect clears.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;

import java.io.Console;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CleanupTaskAdder implements IUtilityInstallConstants
{
	/**
	 * Attributes of one DELETEFILE task as read from the XML; fixed once built. As a non-static
	 * inner class, each instance needs an enclosing CleanupTaskAdder.
	 */
	class FileCleanupTaskParam
	{
		private String name;
		private String category;
		private String description;
		private String type;
		private String source;
		private String fileFilter;
		private long maxFileAge;
		private boolean isEnabled;

	    FileCleanupTaskParam(String name, String category, String description, String type, String source, String fileFilter, long maxFileAge, boolean isEnabled)
	    {
	        this.name = name;
	        this.category = category;
	        this.description = description;
	        this.type = type;
	        this.source = source;
	        this.fileFilter = fileFilter;
	        this.maxFileAge = maxFileAge;
	        this.isEnabled = isEnabled;
	    }

	    public String getName()
	    {
	        return this.name;
	    }

	    public String getCategory()
	    {
	        return this.category;
	    }

	    public String getDescription()
	    {
	        return this.description;
	    }

	    public String getType()
	    {
	        return this.type;
	    }

	    public String getSource()
	    {
	        return this.source;
	    }

	    public String getFileFilter()
	    {
	        return this.fileFilter;
	    }

	    public long getMaxFileAge()
	    {
	        return this.maxFileAge;
	    }

	    public boolean isEnabled()
	    {
	        return this.isEnabled;
	    }
	}

	/**
	 * Attributes of one DELETEJOBHISTORY task; unlike file tasks it has no source location or file
	 * filter, only a maximum job age.
	 */
	class JobCleanupTaskParam
	{
	    private String name;
	    private String category;
	    private String description;
	    private String type;
	    private long maxJobAge;
	    private boolean isEnabled;
	    
	    JobCleanupTaskParam(String name, String category, String description, String type, long maxJobAge, boolean isEnabled)
	    {
	        this.name = name;
	        this.category = category;
	        this.description = description;
	        this.type = type;
	        this.maxJobAge = maxJobAge;
	        this.isEnabled = isEnabled;
	    }

	    public String getName()
	    {
	        return this.name;
	    }

	    public String getCategory()
	    {
	        return this.category;
	    }

	    public String getDescription()
	    {
	        return this.description;
	    }

	    public String getType()
	    {
	        return this.type;
	    }

	    public long getMaxJobAge()
	    {
	        return this.maxJobAge;
	    }

	    public boolean isEnabled()
	    {
	        return this.isEnabled;
	    }
	}
	
	// Member variables
	private List<FileCleanupTaskParam> fileCleanupTasks;
	/**
	 * Both lists stay null until loadCleanupTaskDefinitions runs, and installCleanupTasks iterates
	 * them.
	 */
	private List<JobCleanupTaskParam> jobCleanupTasks;
	/**
	 * Set by connect and reset to null by disconnect; installCleanupTasks reads it.
	 */
	private IFMEServerSession fmeServerSession = null;
	
	/**
	 * Matched against the task "type" attribute without regard to case, so "deletefile" is
	 * accepted too.
	 */
	private static final String kTaskTypeDeleteFile = "DELETEFILE";
	private static final String kTaskTypeDeleteJobHistory = "DELETEJOBHISTORY";

	/**
	 * The existence check comes first to give a readable message; every later failure, whether
	 * parsing or bad numbers in attributes, is wrapped in an InstallerException.
	 */
	public void loadConfigFile(String configFile) throws InstallerException
	{
		File xmlFile = new File(configFile);
		if (!xmlFile.exists())
		{
			throw new InstallerException("Configuration file " + configFile
					+ " cannot be found.");
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(configFile);

			loadCleanupTaskDefinitions(doc);
		} 
		catch (Exception e)
		{
			throw new InstallerException(e);
		}
	}
	
	/**
	 * Replaces both lists on each call, so loading a second file discards earlier definitions. It
	 * collects every "task" element at any depth in the document.
	 */
	private void loadCleanupTaskDefinitions(Document doc) 
	{
		fileCleanupTasks = new ArrayList<CleanupTaskAdder.FileCleanupTaskParam>();
		jobCleanupTasks = new ArrayList<CleanupTaskAdder.JobCleanupTaskParam>();
		
		NodeList tasks = doc.getElementsByTagName("task");

        for (int i = 0; i < tasks.getLength(); i++) {
        	Element elTask = (Element) tasks.item(i);
            
            // A task with no type attribute matches neither constant and ends in the unrecognized
            // branch.
            String type = elTask.getAttribute("type");
            
            if (type.equalsIgnoreCase(kTaskTypeDeleteFile))
            {
            	String name = elTask.getAttribute("name");
            	String category = elTask.getAttribute("category");
            	String description = elTask.getAttribute("description");
            	String source = elTask.getAttribute("source");
            	String fileFilter = elTask.getAttribute("fileFilter");
            	// Long.valueOf throws NumberFormatException for a missing or non-numeric age,
            	// which ends the whole load. Boolean.valueOf gives false for anything but "true"
            	// in any case.
            	long maxFileAge = Long.valueOf(elTask.getAttribute("maxFileAge"));
            	boolean isEnabled = Boolean.valueOf(elTask.getAttribute("isEnabled"));
            	
            	FileCleanupTaskParam fileCleanupTaskParam
            		= new FileCleanupTaskParam(name, category, description, type, source, fileFilter, maxFileAge, isEnabled);
            	fileCleanupTasks.add(fileCleanupTaskParam);
            }
            else if (type.equalsIgnoreCase(kTaskTypeDeleteJobHistory))
            {
            	String name = elTask.getAttribute("name");
            	String category = elTask.getAttribute("category");
            	String description = elTask.getAttribute("description");
            	long maxJobAge = Long.valueOf(elTask.getAttribute("maxJobAge"));
            	boolean isEnabled = Boolean.valueOf(elTask.getAttribute("isEnabled"));
            	
            	JobCleanupTaskParam jobCleanupTaskParam
        			= new JobCleanupTaskParam(name, category, description, type, maxJobAge, isEnabled);
            	jobCleanupTasks.add(jobCleanupTaskParam);
            }
            else
            {
				// An unknown type is reported and skipped, and the remaining tasks are still read.
				System.out.println("Unrecognized cleanup task definition");
            }
        }
	}

	public static void main(String[] args)
	{
		Map<String, String> cmdLineArgs = validateCmdLine(args);
		if (cmdLineArgs == null)
		{
			System.out
					.println("Usage: CleanupTaskAdder -host <host> -port <port> -user <user> -password <password> -config <config file>");
			// Exits with code 1 when a required option is missing or the port is not an integer.
			System.exit(kExitInvalidUsage);
		}

		CleanupTaskAdder instHelper = new CleanupTaskAdder();
		try
		{
			instHelper.loadConfigFile(cmdLineArgs.get("-config"));
		} 
		catch (InstallerException e)
		{
			System.err
					.println("Failed to load the config file for service and sample workspace definitions.");
			System.err.println("Error: " + e.getLocalizedMessage());
			System.exit(kExitServerGeneralErr);
		}

		// Login / configure servers
		int status = 0;
		// status holds the outcome of the last attempt: 0 for success, 3 or 4 for credential
		// problems that are retried, and 2 for other errors.
		int numAttempts = 0;
		String user = cmdLineArgs.get("-user");
		String password = cmdLineArgs.get("-password");
		Console con = System.console();

		do
		{
			try
			{
				// The first attempt uses the command-line credentials. Prompting happens only
				// after a credential failure and only when a console exists; without one, each
				// retry reuses the same user and password.
				if (con != null
						&& (status == kExitServerAuthenErr || status == kExitServerAuthorErr))
				{
					user = con.readLine("Enter user name: ");
					char[] pwd = con.readPassword("Enter password: ");
					password = new String(pwd);
				}

				numAttempts++;

				// The port was already checked as an integer in validateCmdLine, so this parse
				// succeeds.
				instHelper.connect(cmdLineArgs.get("-host"), Integer
						.parseInt(cmdLineArgs.get("-port")), user, password);
				
				System.out.println("Checking for cleanup tasks...");
                instHelper.installCleanupTasks();

				status = 0;
			} 
			catch (FMEServerException e)
			{
				if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHENTICATION)
				{
					System.err
							.println("Invalid user name or password. Please try again.");
					status = kExitServerAuthenErr;
					// In a do-while, continue runs the finally block and then goes to the loop
					// test. Three bad passwords give attempts 1, 2 and 3, after which the loop
					// ends and the tool exits with 3.
					continue;
				}
				else if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION)
				{
					System.err
							.println("User '"
									+ user
									+ "' does not have permissions to add services or workspaces.");
					System.err.println("Please login with a different user.");
					status = kExitServerAuthorErr;
					continue;
				}
				else
				{
					System.err
							.println("Error occurred during configuring services or workspaces: "
									+ e.getLocalizedMessage());
					// A general error is not retried, because the loop test only repeats on codes
					// 3 and 4.
					status = kExitServerGeneralErr;
				}
			} 
			finally
			{
				// Runs after every attempt, so each retry opens a fresh session through connect.
				instHelper.disconnect();
			}
		} while (numAttempts < 3 && (status == kExitServerAuthenErr || status == kExitServerAuthorErr));

		// The exit code is the outcome of the last attempt, 0 when the tasks were installed.
		System.exit(status);
	}
	
	/**
	 * Returns null when any of -host, -port, -user, -password or -config is missing or the port is
	 * not an integer; main treats null as a usage error.
	 */
	private static Map<String, String> validateCmdLine(String[] args)
	{
		Map<String, String> cmdLineArgs = ArgumentParser.parse(args);

		if (cmdLineArgs.get("-host") == null || cmdLineArgs.get("-port") == null
				|| cmdLineArgs.get("-user") == null
				|| cmdLineArgs.get("-password") == null
				|| cmdLineArgs.get("-config") == null)
		{
			return null;
		}
		
		try
		{
			Integer.parseInt(cmdLineArgs.get("-port"));
		} 
		catch (NumberFormatException e)
		{
			System.err.println("Port numbers contain invalid integer.");
			return null;
		}
		
		return cmdLineArgs;
	}

	/**
	 * Each call creates a new session and initializes it with an empty directives map; a bad host
	 * or bad credentials show up here as FMEServerException.
	 */
	public void connect(String host, int port, String user, String password) throws FMEServerException
	{
		fmeServerSession = FMEServer.createServerSession();

		IFMEServerConnectionInfo fmeServerConnection = fmeServerSession
				.createServerConnectionInfo(host, port, user, password);

		Map<String, String> directives = new HashMap<String, String>();
		fmeServerSession.init(fmeServerConnection, directives);
	}

	/**
	 * Errors while disconnecting are ignored and the session is cleared anyway, so a second call,
	 * or a call before connect, does nothing.
	 */
	public void disconnect()
	{
		if (fmeServerSession != null)
		{
			try
			{
				fmeServerSession.disconnect();
			} 
			catch (FMEServerException e)
			{
			}

			fmeServerSession = null;
		}
	}
	
	/**
	 * Builds the task object only; nothing reaches the server until installCleanupTasks adds or
	 * updates it.
	 */
	private IFMEDeleteFileTask createDeleteFileTask(IFMECleanupManager cu, FileCleanupTaskParam param)
	{
		IFMELocation srcLocation = cu.createSpecificLocation(param.getSource());
		IFMEDeleteFileTask task = cu.createDeleteFileTask(param.getCategory(), param.getName(), param.getDescription(), srcLocation, param.getFileFilter(), param.getMaxFileAge());
		task.setIsEnabled(param.isEnabled());
		return task;	
	}
	
	private IFMEDeleteJobHistoryTask createDeleteJobHistoryTask(IFMECleanupManager cu, JobCleanupTaskParam param)
	{
		IFMEDeleteJobHistoryTask task = cu.createJobHistoryTask(param.getCategory(), param.getName(), param.getDescription(), param.getMaxJobAge());
		task.setIsEnabled(param.isEnabled());
		return task;
	}

	/**
	 * File tasks are applied first, then job history tasks, each as an update when category and
	 * name already exist and otherwise as an add. An exception partway through leaves the tasks
	 * applied so far in place.
	 */
	public void installCleanupTasks() throws FMEServerException 
	{
		IFMECleanupManager cuMgr = fmeServerSession.getCleanupManager();
		for (FileCleanupTaskParam task : fileCleanupTasks)
		{
			IFMEDeleteFileTask cuTask = createDeleteFileTask(cuMgr, task);
			if (cuMgr.taskExists(task.getCategory(), task.getName()))
			{
				cuMgr.updateTask(cuTask);
				System.out.println("Updated delete file task " + task.getName());
			} 
			else
			{
				cuMgr.addTask(cuTask);
				System.out.println("Added delete file task " + task.getName());
			}
		}
		for (JobCleanupTaskParam task : jobCleanupTasks)
		{
			IFMEDeleteJobHistoryTask cuTask = createDeleteJobHistoryTask(cuMgr, task);
			if (cuMgr.taskExists(task.getCategory(), task.getName()))
			{
				cuMgr.updateTask(cuTask);
				System.out.println("Updated delete job history task " + task.getName());
			} 
			else
			{
				cuMgr.addTask(cuTask);
				System.out.println("Added delete job history task " + task.getName());
			}
		}
	}
}
