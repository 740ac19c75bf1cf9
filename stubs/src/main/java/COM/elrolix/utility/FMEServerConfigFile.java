// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.utility;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class FMEServerConfigFile {

	/** The settings of a server config file, one KEY=VALUE a line. */
	public static Properties getServerConfigFileProperties(String path) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
			properties.load(reader);
		}
		return properties;
	}
}
