/*
 * Exercises three command-line programs: the licensing utility that prints a machine key, the
 * setting encrypter, and the local Git repository installer. The first two end with System.exit,
 * so they run in a child JVM through runMain and are judged by exit code and combined output. The
 * Git installer runs in-process and is judged by the files it leaves in the temp folder.
 */
package COM.elrolix.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.utility.FMEServerConfigFile;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** The machine key printer, the config setting encrypter and the local Git repository creator. */
class CommandLineUtilitiesTest extends InstallerTestSupport {

	@Test
	void machineKeyIsPrintedFromTheLicensePath() throws Exception {
		String licensePath = tempDir_.resolve("license").toString();
		// The license path is given with the short flag -l, and the key must be five groups of
		// four uppercase hex digits joined by dashes.
		Result first = runMain(LicensingUtility.class, "--machine-key", "-l", licensePath);
		assertEquals(0, first.exitCode_, first.output_);
		assertTrue(first.output_.trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){4}"), first.output_);
		// the machine UUID is kept, so the key stays the same
		assertEquals(first.output_, runMain(LicensingUtility.class, "--license-path=" + licensePath, "-m").output_);
	}

	@Test
	void otherLicensingArgumentsPrintTheUsage() throws Exception {
		// Neither a missing license path nor an extra flag is accepted: both exit with 1 and print
		// the usage line.
		for (String[] args : new String[][] { { "--machine-key" }, { "--machine-key", "-l", "x", "--verbose" } }) {
			Result result = runMain(LicensingUtility.class, args);
			assertEquals(1, result.exitCode_);
			assertTrue(result.output_.startsWith("Usage: COM.elrolix.installer.LicensingUtility --machine-key"));
		}
	}

	@Test
	void dbPasswordIsEncryptedWithTheServerKey() throws Exception {
		Result result = runMain(EncryptConfigSetting.class, "-config_setting", "DB_PASSWORD", "-config_value", "s3cret",
				"-config_file_path", kSampleConfigFile);
		assertEquals(0, result.exitCode_, result.output_);
		// (?m) lets ^ and $ match at each line, so the DB_PASSWORD line is found among any other
		// output.
		Matcher setting = Pattern.compile("(?m)^DB_PASSWORD=(\\S+)$").matcher(result.output_);
		assertTrue(setting.find(), result.output_);

		// The test decrypts the value itself: the file named by ENCRYPTION_KEY_FILE in the sample
		// config holds a Base64 AES key, and the printed value is Base64 of a 12-byte GCM nonce
		// followed by the ciphertext and its 128-bit tag.
		Path keyFile = Path.of(FMEServerConfigFile.getServerConfigFileProperties(kSampleConfigFile).getProperty("ENCRYPTION_KEY_FILE"));
		byte[] key = Base64.getDecoder().decode(Files.readString(keyFile).trim());
		ByteBuffer encrypted = ByteBuffer.wrap(Base64.getDecoder().decode(setting.group(1)));
		byte[] iv = new byte[12];
		encrypted.get(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		// Reading the nonce has moved the buffer's position, so remaining() counts only the
		// ciphertext and tag.
		byte[] rest = new byte[encrypted.remaining()];
		encrypted.get(rest);
		// doFinal checks the GCM tag and throws if the key, nonce or bytes do not match, so a
		// wrong layout fails here rather than at the comparison.
		assertEquals("s3cret", new String(cipher.doFinal(rest), StandardCharsets.UTF_8));
	}

	@Test
	void otherSettingsAreRefused() throws Exception {
		Result result = runMain(EncryptConfigSetting.class, "-config_setting", "DB_USER", "-config_value", "fme",
				"-config_file_path", kSampleConfigFile);
		// DB_USER is not a setting the encrypter supports, so the program exits with 1 and names
		// the setting.
		assertEquals(1, result.exitCode_);
		assertTrue(result.output_.contains("Setting \"DB_USER\" does not support encryption"));
	}

	@Test
	void localGitRepositoryIsCreated() throws Exception {
		Path home = tempDir_.resolve("repository");
		// main is called directly rather than through runMain, so a System.exit on this path would
		// end the test JVM.
		LocalGitRepositoryInstaller.main(new String[] { "-repository_home", home.toString() });
		// A HEAD file and an objects folder under .git are what a fresh Git repository holds.
		assertTrue(Files.isRegularFile(home.resolve(".git/HEAD")));
		assertTrue(Files.isDirectory(home.resolve(".git/objects")));
	}
}
