/*
 * Encrypts one configuration setting value with AES, using a key found through the server
 * configuration file, and prints "SETTING=encrypted value" for the user to copy. Only settings in
 * a fixed list are accepted. Usage errors exit with code 1 and encryption failures with code 2.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor;
import COM.elrolix.utility.FMEServerConfigFile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * EncryptConfigSetting is utility tool for encrypting config file setting values.
 */
public class EncryptConfigSetting implements IUtilityInstallConstants
{	
	/**
	 * The only setting names that may be encrypted; any other name, including an absent one, is
	 * rejected before any work is done.
	 */
	private static List<String> encryptedSettings = Arrays.asList(new String[] { "DB_PASSWORD" });

	public static void main(String[] args)
	{
		Map<String, String> cmdLineArgs = BaseAdder.parseArgs(args);
		// Only the number of parsed entries is checked, not which keys they are, so a missing file
		// path or value shows up later as null.
		if (cmdLineArgs.size() < 3)
		{
			System.out.println("Usage: EncryptConfigSetting -config_setting <setting to encrypt> -config_value <value to encrypt>");
			System.exit(kExitInvalidUsage);
		}
		
		String setting = cmdLineArgs.get(kArgEncConfigSetting);
		if (!encryptedSettings.contains(setting))
		{
			System.out.println("Setting \"" + setting + "\" does not support encryption");
			System.exit(kExitInvalidUsage);
		}

		try
		{
      // Pause for a random 5 to 10 seconds
      Random random = new Random();
      // nextInt(1000) gives 0 to 999, and times 5 that is 0 to 4995 ms, so the wait runs from 5000
      // to 9995 ms.
      Thread.sleep(5000 + 5 * random.nextInt(1000));
      
			String configFilePath = cmdLineArgs.get(kArgConfigFilePath);
			String unencryptedValue = cmdLineArgs.get(kArgEncConfigValue);
			
			// The configuration file's properties are what the key accessor uses to find the
			// encryption key, so the path must point to the server's configuration file.
			Properties configProperties = FMEServerConfigFile.getServerConfigFileProperties(configFilePath);
			IFMEEncryptionKeyAccessor keyAccessor = new FMEEncryptionKeyAccessorFile(configProperties);
			
			String encryptedValue = FMEEncryptionUtils.AESencryptData(unencryptedValue, keyAccessor);

			System.out.println("The encrypted setting is listed below. Please copy this setting to the proper configuration file and restart FME Server.");
			// Prints the setting name in its original case followed by the encrypted text, in
			// properties-file form.
			System.out.println(setting + "=" + encryptedValue);
		}
		catch (Exception e)
		{
			System.err.println("Failed to generate encrypted setting.");
			System.err.println("Error: " + e.getLocalizedMessage());
			System.exit(kExitServerGeneralErr);
		}
	}	
}
