// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.utility.i18n;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public class FMEResourceUtil {

	/** The locale named in the locale config file (such as en_US), the default locale where there is none. */
	public static Locale getFMELocale(String localeConfigPath) throws IOException {
		if (localeConfigPath != null) {
			Path path = Paths.get(localeConfigPath);
			String name = Files.exists(path) ? Files.readString(path).trim() : "";
			if (!name.isEmpty()) {
				return Locale.forLanguageTag(name.replace('_', '-'));
			}
		}
		return Locale.getDefault();
	}
}
