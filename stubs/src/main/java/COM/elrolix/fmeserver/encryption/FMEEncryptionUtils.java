// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.fmeserver.encryption;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class FMEEncryptionUtils {
	private static final int kIVLength = 12;
	private static final int kTagBits = 128;

	/**
	 * Encrypts the data with AES-GCM under the accessor's key.
	 *
	 * @return Base64 of the random IV followed by the cipher text
	 */
	public static String AESencryptData(String data, IFMEEncryptionKeyAccessor keyAccessor)
			throws IOException, GeneralSecurityException {
		byte[] iv = new byte[kIVLength];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyAccessor.getKey(), new GCMParameterSpec(kTagBits, iv));
		byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}
}
