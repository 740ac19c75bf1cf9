// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Logs messages by numeric key from the message dictionary "&lt;dictionary&gt;.properties" in the resource path.
 */
public class MessageLogger {
	private final Properties messages_ = new Properties();
	private final Locale locale_;
	private final File logDir_;
	private File logFile_ = null;

	/**
	 * This replacement always stamps the time, echoes to the console and appends, as the callers ask;
	 * it doesn't roll the log over, so the size and age limits and the debug level are taken as given.
	 */
	public MessageLogger(String resourcePath, String dictionary, Locale locale, String logDir,
			boolean logTimestamps, boolean logToConsole, boolean appendToLog, boolean rollLog,
			int maxLogSizeKB, int maxLogAgeSeconds, IUtilityConstants.DebugLogLevel debugLevel) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(resourcePath, dictionary + ".properties"))) {
			messages_.load(reader);
		}
		locale_ = locale;
		logDir_ = new File(logDir);
	}

	/** Appends the messages from now on to the named file in the log folder. */
	public void init(String logFileName) throws IOException {
		Files.createDirectories(logDir_.toPath());
		logFile_ = new File(logDir_, logFileName);
	}

	public String getMessageResourceString(int msgKey, Object... objects) {
		String text = messages_.getProperty(String.valueOf(msgKey));
		return text == null ? "Message " + msgKey : new MessageFormat(text, locale_).format(objects);
	}

	public void inform(int msgKey, Object... objects) {
		write(System.out, getMessageResourceString(msgKey, objects));
	}

	public void error(int msgKey, Object... objects) {
		write(System.err, getMessageResourceString(msgKey, objects));
	}

	public void error(String message) {
		write(System.err, message);
	}

	private void write(PrintStream console, String message) {
		console.println(message);
		if (logFile_ != null) {
			try (FileWriter writer = new FileWriter(logFile_, true)) {
				writer.write(String.format("%tF %<tT | %s%n", new Date(), message));
			} catch (IOException e) {
				console.println(e.getLocalizedMessage());
			}
		}
	}
}
