// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.fmeserver.security.crc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FMESecurityFactory {

	public static IFMESecurity create() {
		return new MachineKeySecurity();
	}

	/** Derives the machine key from a machine UUID kept under the licence path, made on first use. */
	private static class MachineKeySecurity implements IFMESecurity {
		private static final String kMachineUuidFile = "machine.uuid";
		private String machineUuidPath_ = null;

		public void setMachineUuidPath(String path) {
			machineUuidPath_ = path;
		}

		public String getMachineKeyString() {
			try {
				Path uuidFile = Paths.get(machineUuidPath_, kMachineUuidFile);
				if (!Files.exists(uuidFile)) {
					Files.createDirectories(uuidFile.getParent());
					Files.writeString(uuidFile, UUID.randomUUID().toString());
				}
				String machineUuid = Files.readString(uuidFile).trim();
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(machineUuid.getBytes(StandardCharsets.UTF_8));
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < 10; i++) {
					if (i > 0 && i % 2 == 0) {
						key.append('-');
					}
					key.append(String.format("%02X", digest[i]));
				}
				return key.toString();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
