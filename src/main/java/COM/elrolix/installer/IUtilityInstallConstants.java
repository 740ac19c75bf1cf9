/*
 * Holds the shared string and int constants that the installer classes inherit by implementing
 * this interface. They cover XML element names (upper case) and attribute names (lower or camel
 * case) read from notification and publisher config files, command-line flags used as keys of the
 * parsed argument map, configuration parameter keys, and process exit codes. DOM tag and attribute
 * lookups are case sensitive, so a config file must match these spellings exactly.
 */
package COM.elrolix.installer;

/**
 * This file purely contains the constant values used by the subscribers and publishers package. 
 * 
 *
 */
public interface IUtilityInstallConstants
{
	// Common Tags
	public static final String kProperty = "PROPERTY";
	/**
	 * TEMPLATE elements give their value as trimmed text content rather than through the value
	 * attribute. They are applied after PROPERTY elements, so a template wins over a property with
	 * the same name.
	 */
	public static final String kTemplate = "TEMPLATE";
	public static final String kSubscriber = "SUBSCRIBER";
	/**
	 * Only the first PUBLISHER element in a publisher config file is used; any later ones are
	 * ignored.
	 */
	public static final String kPublisher = "PUBLISHER";
	public static final String kCategory = "category";
	/**
	 * Category attribute on PUBLISHER; when it is empty it falls back to FMEPUBLISHERSCHEMA.
	 */
	public static final String kPropCategory = "propertyCategory";
	public static final String kName = "name";
	public static final String kDisplayName = "displayName";
	/**
	 * Read only from PROPERTY elements. On publisher properties it is excluded, together with
	 * name, from the attributes copied onto the property.
	 */
	public static final String kValue = "value";
	
	// Topic specific tags
	public static final String kDescription = "DESCRIPTION";
	/**
	 * Each TOPIC needs a non-empty name attribute and a DESCRIPTION child, otherwise topic
	 * creation fails.
	 */
	public static final String kTopic = "TOPIC";
	public static final String kSecurityRole = "SECURITY_ROLE";
	/**
	 * SECURITY_PERMISSION text is used untrimmed as a permission name for the enclosing
	 * SECURITY_ROLE.
	 */
	public static final String kSecurityPermission = "SECURITY_PERMISSION";
	
	// Configuration Specific Tags
	public static final String kAssignedTopic = "ASSIGNED_TOPIC";
	public static final String kConfiguration = "CONFIGURATION";
	/**
	 * Attribute on a CONFIGURATION element naming an existing subscriber. It differs from
	 * kSubscriber only by case, and DOM lookups respect that difference.
	 */
	public static final String kSubscriberLC = "subscriber";
	public static final String kTitle = "title";
	public static final String kIsEnabled = "isEnabled";
	
	
	
	// command line argument names
	public static final String kArgHostName				= "-host";
    public static final String kArgHostPort				= "-port";
    public static final String kArgNotifierPort			= "-nm_port";
    public static final String kArgRelayerPort			= "-rm_port";
    public static final String kArgCleanupPort			= "-cm_port"; 
    public static final String kArgUserName				= "-user";
    public static final String kArgSecurityCluster		= "-security_cluster";
    public static final String kArgConfig				= "-config";
    public static final String kArgConfigDir			= "-configd";
    public static final String kArgInstall 				= "-install"; 
    public static final String kArgSchedulerPort 		= "-sc_port";
    public static final String kArgConfigurationPort   	= "-config_port";
    public static final String kArgQueueName            = "-queue_name";
    public static final String kArgQueueHost            = "-queue_host";
    public static final String kArgQueuePort            = "-queue_port";
    public static final String kArgConfigFilePath       = "-config_file_path";
    public static final String kArgLogFilePath          = "-log_file_path";
    public static final String kArgLogFileName          = "-log_file_name";
    public static final String kArgEncConfigValue		= "-config_value";
	public static final String kArgEncConfigSetting		= "-config_setting";
	public static final String kArgRepositoryHome		= "-repository_home";
	
	// configuration parameter keys
	public static final String kKeyDefaultOwner                         = "DEFAULT_OWNER";
	public static final String kKeyFMEServerHost                        = "FME_SERVER_HOST_NAME";
	public static final String kKeySecurityFMEServerCluster             = "SECURITY_FME_SERVER_CLUSTER";
	public static final String kKeyClientsPath                          = "CLIENTS_PATH";
	public static final String kKeyResourcePath                         = "RESOURCE_PATH";
	public static final String kKeyRequestPort                          = "REQUEST_PORT";
	public static final String kKeySchedulerRequestPort                 = "SCHEDULER_REQUEST_PORT";
	public static final String kKeyConfigurationRequestPort             = "CONFIGURATION_REQUEST_PORT";
	public static final String kKeyCleanupRequestPort                   = "CLEANUP_REQUEST_PORT";
	public static final String kKeyNotifierRequestPort                  = "NOTIFIER_REQUEST_PORT";
	public static final String kKeyRelayerRequestPort                   = "RELAYER_REQUEST_PORT";
	public static final String kKeyRedisHost                            = "QUEUE_HOST";
	public static final String kKeyRedisPort                            = "QUEUE_PORT";
	
	public static final String kArgValService                           = "service";
	public static final String	kArgValWorkspace						= "workspace";
	
	// values passed for input argument to cluster specific installation
	public static final String kConfigKeyPostInstall                    = "post_install_init";
	
	// string delimiters
	public static final String kNullDelimiter                           = "\0";
	
	/**
	 * Returned by the publisher installer when fewer than eight arguments are parsed;
	 * kExitServerGeneralErr covers any exception after that.
	 */
	public static final int kExitInvalidUsage 							= 1;
	public static final int kExitServerGeneralErr 						= 2;
}
