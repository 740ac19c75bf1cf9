/*
 * Shared static helpers for the installer's command-line tools. They parse flag/value argument
 * pairs against a fixed keyword set, build a message logger from a server config file, and open
 * pooled server sessions. The logger lives in a static field set by setLogger, and log,
 * getMessageResourceString and ensureValidOwner all read it, so setLogger must run before any of
 * them. The keyword set is built lazily on the first parseArgs call.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.utility.FMEServerConfigFile;
import COM.elrolix.utility.IUtilityConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class BaseAdder implements IUtilityInstallConstants {

	/**
	 * Lowercase flag names that parseArgs accepts. It stays null until the first parseArgs call
	 * fills it through initKeywords.
	 */
	private static Set<String> keywordDict_ = null;
	/**
	 * Shared by every subclass. It stays null until setLogger runs.
	 */
	private static MessageLogger log_ = null;

	/**
	 * Reads args as name/value pairs and keeps only known names, lowercasing each name but not its
	 * value. For example, ["-HOST","a","-x","1","-port"] gives {"-host":"a"}: "-x" is dropped and
	 * the trailing "-port" has no value. If a name repeats, the later value overwrites the earlier
	 * one.
	 */
	static Map<String, String> parseArgs(String[] args) {
		if (keywordDict_ == null) {
			initKeywords();
		}
		Map<String, String> cmdLineArgs = new HashMap<String, String>();
		// The i + 1 < length test stops before a final name that has no value, so it never reads
		// past the array.
		for (int i = 0; i + 1 < args.length; i += 2) {
			String name = args[i].toLowerCase();
			String value = args[i + 1];
			if (keywordDict_.contains(name)) {
				cmdLineArgs.put(name, value);
			}
		}
		return cmdLineArgs;
	}
	
	public static void setLogger(MessageLogger logger) {
		log_ = logger;
	}

	static void log(int msgKey, Object... objects) {
		log_.inform(msgKey, objects);
	}

	static String getMessageResourceString(int msgKey, Object... objects) {
		return log_.getMessageResourceString(msgKey, objects);
	}

	/**
	 * Looks the owner up through the security manager and returns the account id. An unknown user
	 * is logged with its name and raised as an FMEServerException with no message.
	 */
	static UUID ensureValidOwner(String owner, IFMESecurityManager securityManager) throws FMEServerException {
		IFMEUserAccount account = securityManager.getUserAccount(owner);
		if (account == null) {
			log_.error(410239, owner);
			throw new FMEServerException();
		} else {
			return account.getId();
		}
	}
	
	/**
	 * Contacts each port once before returning the pool. Each checked-out session is closed at
	 * once, and a null session is skipped. Any exception from getInternalInfo or checkOut
	 * propagates, so a caller never gets a pool whose ports were not tried.
	 */
	static FMEServerSessionConnectionPool createConnectionPool(String host,
			String securityCluster, int... ports) throws FMEServerException {
		FMEServerSessionConnectionPool pool = new FMEServerSessionConnectionPool(
				300L);
		for (int port : ports) {
			// A fresh directives map is used for each port and passed to both getInternalInfo and
			// checkOut.
			Map<String, String> directives = new HashMap<String, String>();
			IFMEServerConnectionInfo serverInfo = FMEServerInternalSessionManager.getInternalInfo(host, port, securityCluster, directives);
			IFMEServerSession session = pool.checkOut(serverInfo, directives);
			if (session != null) {
				session.close();
			}
		}
		return pool;
	}

	/**
	 * Reads RESOURCE_PATH and LOCALE_CONFIG_PATH from the server config file and builds the logger
	 * with that resource path and locale. An IOException from reading the config propagates to the
	 * caller.
	 */
	static MessageLogger createMessageLogger(String serverConfigFile,
			String logFilePath, String logFileName) throws IOException {
		Properties configProperties = FMEServerConfigFile
				.getServerConfigFileProperties(serverConfigFile);
		String resourcePath = configProperties
				.getProperty("RESOURCE_PATH");
		Locale locale = FMEResourceUtil.getFMELocale(configProperties
				.getProperty("LOCALE_CONFIG_PATH"));
		MessageLogger logger = new MessageLogger(resourcePath, "fmeserver",
				locale, logFilePath, true, true, true,
				false, 5000, 604800, IUtilityConstants.DebugLogLevel.NONE);
		logger.init(logFileName);
		logger.init(logFileName);
		return logger;
	}
	
	/**
	 * Registers 21 flag names. Every entry must be lowercase, because parseArgs lowercases the
	 * incoming name before the lookup and a mixed-case entry would never match.
	 */
	private static void initKeywords() {
		keywordDict_ = new HashSet<String>();
		keywordDict_.add("-host");
		keywordDict_.add("-port");
		keywordDict_.add("-nm_port");
		keywordDict_.add("-sc_port");
		keywordDict_.add("-config_port");
		keywordDict_.add("-cm_port");
		keywordDict_.add("-user");
		keywordDict_.add("-config");
		keywordDict_.add("-configd");
		keywordDict_.add("-install");
		keywordDict_.add("-rm_port");
		keywordDict_.add("-queue_name");
		keywordDict_.add("-queue_host");
		keywordDict_.add("-queue_port");
		keywordDict_.add("-config_file_path");
		keywordDict_.add("-log_file_path");
		keywordDict_.add("-log_file_name");
		keywordDict_.add("-security_cluster");
		keywordDict_.add("-config_value");
		keywordDict_.add("-config_setting");
		keywordDict_.add("-repository_home");
	}

	/**
	 * Checks out one session for host and port from the pool. The caller owns the returned session
	 * and must close it.
	 */
	protected static IFMEServerSession connect(String host, int port, String securityCluster,
			FMEServerSessionConnectionPool pool) throws FMEServerException {
		Map<String,String> directives = new HashMap<String, String>();
		IFMEServerConnectionInfo fmeServerConnectionInfo = FMEServerInternalSessionManager.getInternalInfo(host, port, securityCluster, directives);
		return pool.checkOut(fmeServerConnectionInfo, directives); 
	}


}
