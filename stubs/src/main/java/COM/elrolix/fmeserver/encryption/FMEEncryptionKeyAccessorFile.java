// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.fmeserver.encryption;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The server's AES key, kept in the key file that the server config names; made where it is missing. */
public class FMEEncryptionKeyAccessorFile implements IFMEEncryptionKeyAccessor {
	private static final String kKeyFileSetting = "ENCRYPTION_KEY_FILE";
	private final Path keyFile_;

	public FMEEncryptionKeyAccessorFile(Properties configProperties) {
		keyFile_ = Paths.get(configProperties.getProperty(kKeyFileSetting));
	}

	public SecretKey getKey() throws IOException, GeneralSecurityException {
		if (!Files.exists(keyFile_)) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			Path keyDir = keyFile_.toAbsolutePath().getParent();
			Files.createDirectories(keyDir);
			Files.writeString(keyFile_, Base64.getEncoder().encodeToString(generator.generateKey().getEncoded()));
		}
		return new SecretKeySpec(Base64.getDecoder().decode(Files.readString(keyFile_).trim()), "AES");
	}
}
