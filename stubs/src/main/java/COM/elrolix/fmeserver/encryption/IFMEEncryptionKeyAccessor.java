// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.fmeserver.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public interface IFMEEncryptionKeyAccessor {
	SecretKey getKey() throws IOException, GeneralSecurityException;
}
