package COM.elrolix.installer;

import COM.elrolix.fmeserver.InMemoryServer;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the tests share: the logger and pool the programs make, and the stand-in server they reach.
 * The stand-in is one server per JVM, so each test names what it checks.
 */
abstract class InstallerTestSupport {
	static final String kSampleConfigFile = "stubs/server/fmeServerConfig.txt";
	static final InMemoryServer kServer = InMemoryServer.kServer;

	@TempDir
	Path tempDir_;

	MessageLogger logger_;
	FMEServerSessionConnectionPool pool_;

	@BeforeEach
	void createLoggerAndPool() throws Exception {
		// The log is written to logs/test.log in the temp dir, which is where log() reads it back.
		logger_ = BaseAdder.createMessageLogger(kSampleConfigFile, tempDir_.resolve("logs").toString(), "test.log");
		pool_ = BaseAdder.createConnectionPool("localhost", "default", 7071);
	}

	/** The arguments as the programs parse them, with the common connection and config arguments. */
	Map<String, String> args(String... pairs) {
		// The defaults come first so that a caller's pair, such as "-user" "nobody", can replace
		// one of them.
		List<String> args = new ArrayList<>(Arrays.asList("-host", "localhost", "-security_cluster", "default",
				"-user", "admin", "-port", "7071", "-config_file_path", kSampleConfigFile,
				"-log_file_path", tempDir_.resolve("logs").toString()));
		args.addAll(Arrays.asList(pairs));
		return BaseAdder.parseArgs(args.toArray(new String[0]));
	}

	String log() throws IOException {
		return Files.readString(tempDir_.resolve("logs").resolve("test.log"));
	}

	Path write(String name, String text) throws IOException {
		return Files.writeString(tempDir_.resolve(name), text);
	}

	/** Runs a program's main(String[]) in a child JVM, for a main that calls System.exit. */
	static Result runMain(Class<?> program, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(Arrays.asList(args));
		// Stderr is merged into stdout, so usage and error text end up in output_.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// block forever.
		String output = new String(process.getInputStream().readAllBytes());
		return new Result(process.waitFor(), output);
	}

	static class Result {
		final int exitCode_;
		final String output_;

		Result(int exitCode, String output) {
			exitCode_ = exitCode;
			output_ = output;
		}
	}
}
