/*
 * Prints this machine's licensing key. It scans the arguments for a license path and the
 * machine-key flag, points an IFMESecurity from the factory at that path, and writes its key
 * string to standard output.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.security.crc.FMESecurityFactory;
import COM.elrolix.fmeserver.security.crc.IFMESecurity;

import java.text.MessageFormat;

public class LicensingUtility {
    private enum Action {None, PrintMachineKey}

    private static final String kLicensePath = "--license-path=";
    private static final String kLicensePathShort = "-l";
    private static final String kMachineKey = "--machine-key";
    private static final String kMachineKeyShort = "-m";

    public static void main(String[] args) {
        String licensePath = null;
        Action action = Action.None;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(kLicensePath)) {
                licensePath = args[i].substring(kLicensePath.length());
            } else if (args[i].equals(kLicensePathShort) && i + 1 < args.length) {
                licensePath = args[++i];
            } else if (args[i].equals(kMachineKey) || args[i].equals(kMachineKeyShort)) {
                action = Action.PrintMachineKey;
            } else {
                exitWithUsage();
            }
        }
        // Both the flag and a path are required; a repeated option simply overwrites the earlier
        // value.
        if (action == Action.PrintMachineKey && licensePath != null) {
            IFMESecurity security = FMESecurityFactory.create();
            security.setMachineUuidPath(licensePath);
            String machineKey = security.getMachineKeyString();
            System.out.println(machineKey);
            System.exit(0);
        } else {
            exitWithUsage();
        }
    }

    /**
     * Prints the usage of this Java application and exits with an error code.
     */
    private static void exitWithUsage() {
        System.out.println(MessageFormat.format("Usage: {0} --machine-key", LicensingUtility.class.getName()));
        System.exit(1);
    }
}
