/*
 * Prints this machine's key, read through a security object pointed at a license path, when both a
 * license path and the machine-key flag are given. Any other argument combination prints usage and
 * exits with code 1.
 */
package COM.elrolix.installer;

import COM.elrolix.fmeserver.security.crc.FMESecurityFactory;
import COM.elrolix.fmeserver.security.crc.IFMESecurity;

import java.text.MessageFormat;

public class LicensingUtility
{
    // Option names
    private static final String kLicensePath = "--license-path=";
    private static final String kLicensePathShort = "-l";
    private static final String kMachineKey = "--machine-key";
    private static final String kMachineKeyShort = "-m";
    
    private enum Action {
    	None,
    	PrintMachineKey
    }
    
    public static void main(String[] args)
    {
    	String licensePath = null;
    	Action action = Action.None;
    	
    	for (int i = 0; i < args.length; i++)
    	{
    		if (args[i].startsWith(kLicensePath))
    		{
    			// "--license-path=/x" takes the text after the '='; a repeated path option keeps
    			// its last value.
    			licensePath = args[i].substring(kLicensePath.length());
    		}
    		else if (args[i].equals(kLicensePathShort) && i + 1 < args.length)
    		{
    			// "-l /x" takes the next argument and skips past it; "-l" as the last argument
    			// falls through to usage.
    			licensePath = args[i + 1];
    			i++;
    		}
    		else if (args[i].equals(kMachineKey) || args[i].equals(kMachineKeyShort))
    		{
    			action = Action.PrintMachineKey;
    		}
    		else
    		{
    			// Any unrecognized argument ends the program at once, before the remaining
    			// arguments are looked at.
    			exitWithUsage();
    		}
    	}
    	
    	// Both a path and the machine-key flag are needed; supplying only one still ends in usage.
    	if (action == Action.PrintMachineKey && licensePath != null)
    	{
    		IFMESecurity security = FMESecurityFactory.create();
    		security.setMachineUuidPath(licensePath);
    		String machineKey = security.getMachineKeyString();
    		
    		System.out.println(machineKey);
    		System.exit(0);
    	}
    	else
    	{
    		exitWithUsage();
    	}
    }

    public static void exitWithUsage()
    {
        System.out.println(MessageFormat.format("Usage: {0} --machine-key", LicensingUtility.class.getName()));
        System.exit(1);
    }

}
