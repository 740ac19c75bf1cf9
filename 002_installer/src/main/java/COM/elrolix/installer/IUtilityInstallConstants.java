package COM.elrolix.installer;

/**
 * Implementing this interface brings every constant below into the class's scope by simple name.
 */
public interface IUtilityInstallConstants
{

	// Public constants

	// Return code
	public static final int kExitInvalidUsage = 1;
	/**
	 * These codes are passed to System.exit, with 0 meaning success; CleanupTaskAdder repeats its
	 * login loop only for codes 3 and 4.
	 */
	public static final int kExitServerGeneralErr = 2;		//Server general error
	public static final int kExitServerAuthenErr = 3;		//Server authentication error
	public static final int kExitServerAuthorErr = 4;		//Server authorization error

	
	//Service and workspace xml string constants
    public static final String kProperty = "PROPERTY";
    public static final String kTemplate = "TEMPLATE";
    public static final String kSubscriber = "SUBSCRIBER";
    public static final String kPublisher = "PUBLISHER";
    public static final String kCategory = "category";
    public static final String kPropCategory = "propertyCategory";
    public static final String kName = "name";
    public static final String kDisplayName = "displayName";
    public static final String kValue = "value";
    public static final String kDescription = "DESCRIPTION";
    public static final String kTopic = "TOPIC";
    public static final String kSecurityRole = "SECURITY_ROLE";
    public static final String kSecurityPermission= "SECURITY_PERMISSION";
    public static final String kAssignedTopic = "ASSIGNED_TOPIC";
    public static final String kConfiguration = "CONFIGURATION";
    public static final String kSubscriberLC = "subscriber";
    
	// Command Line argument
	public static final String kArgHostName = "-host";
	/**
	 * Each name includes its leading dash and is all lowercase. ArgumentParser lowercases incoming
	 * names before matching, so a constant with capitals here would never match.
	 */
	public static final String kArgHostPort = "-port";
	public static final String kArgNotifierPort = "-nm_port";
	public static final String kArgRelayerPort = "-rm_port";
	public static final String kArgUserName = "-user";
	public static final String kArgPassword = "-password";
	public static final String kArgConfig = "-config";
	public static final String kArgConfigDir = "-configd";
	public static final String kArgInstall = "-install";
	public static final String kArgSchedulerPort = "-sc_port";
	public static final String kArgConfigurationPort = "-config_port";
	public static final String kArgRepositoryHome = "-repository_home";
	public static final String kArgConfigFilePath = "-config_file_path";
	public static final String kArgEncConfigValue = "-config_value";
	public static final String kArgEncConfigSetting = "-config_setting";
	
	/**
	 * These are values for an option, not option names, so ArgumentParser does not register them
	 * as keywords.
	 */
	public static final String kArgValService = "service";
	public static final String kArgValWorkspace = "workspace";

	// Installer connection client ID
	public static final String kInstallerClientID = "installer";
	
	// Alias for null
	public static final String kNullDelimiter = "\0";
}
