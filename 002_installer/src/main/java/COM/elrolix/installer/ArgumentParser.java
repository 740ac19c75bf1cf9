/*
 * Turns a flat argument array into a map from known option names to their values, reading the
 * array as name/value pairs. The set of known names is built on the first call and reused by every
 * later call.
 */
package COM.elrolix.installer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArgumentParser implements IUtilityInstallConstants
{
	private static Set<String> keywordDict_ = null;
	
	public static Map<String, String> parse(String[] args)
	{
		if (keywordDict_ == null)
			initKeywords();
		
		Map<String, String> cmdLineArgs = new HashMap<String, String>();
		
		// Steps two at a time, so a trailing name with no value is dropped: {"-host","a","-port"}
		// yields only -host=a.
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			// Names are lowercased before lookup, so "-HOST" matches "-host", while values keep
			// their case; unknown names are skipped and a repeated name keeps its last value.
			String name = args[i].toLowerCase();
			String value = args[i + 1];
			
			if (keywordDict_.contains(name))
				cmdLineArgs.put(name, value);
		}
		
		return cmdLineArgs;
	}
	
	private static void initKeywords()
	{
		keywordDict_ = new HashSet<String>();
		
		keywordDict_.add(kArgHostName);
		keywordDict_.add(kArgHostPort);
		keywordDict_.add(kArgNotifierPort);
		keywordDict_.add(kArgSchedulerPort);
		keywordDict_.add(kArgConfigurationPort);
		keywordDict_.add(kArgUserName);
		keywordDict_.add(kArgPassword);
		keywordDict_.add(kArgConfig);
		keywordDict_.add(kArgConfigDir);
		keywordDict_.add(kArgInstall);
		keywordDict_.add(kArgRelayerPort);
		keywordDict_.add(kArgRepositoryHome);
		keywordDict_.add(kArgConfigFilePath);
		keywordDict_.add(kArgEncConfigValue);
		keywordDict_.add(kArgEncConfigSetting);
	}
}
