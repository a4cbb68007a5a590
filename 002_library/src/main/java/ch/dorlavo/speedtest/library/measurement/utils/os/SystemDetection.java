package ch.dorlavo.speedtest.library.measurement.utils.os;

/**
 * This class is responsible for detecting the operating system on which this program is running on.
 */
public class SystemDetection 
	{
	/**
	 * Dotted numeric versions in the form compareSystemVersion parses, for example "6.1" or
	 * "10.8".
	 */
	public final static String MIN_WIN_VERSION = "6.1";
	public final static String MIN_MAC_VERSION = "10.8";
	
	private SystemDetection() 
		{
		}

	/**
	 * @return true if Windows is the operating system
	 */
	public static boolean isWindows() 
		{
		// Case-insensitive substring match on os.name: any name containing "win" counts as
		// Windows.
		String os = getSystemName().toLowerCase();
		//windows
		if (os.indexOf("win") >= 0) 
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}

	/**
	 * @return true if Mac is the operating system
	 */
	public static boolean isMac() 
		{
		String os = getSystemName().toLowerCase();
		//Mac
		if (os.indexOf("mac") >= 0) 
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}

	/**
	 * @return true if Unix (including Linux) is the operating system
	 */
	public static boolean isUnix() 
		{
		// "nix" matches Unix-style names, "nux" matches Linux and "aix" matches AIX, all after
		// lower-casing.
		String os = getSystemName().toLowerCase();
		// Unix or Linux
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") >= 0) 
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}
	
	/**
	 * @return true if the Windows OS is 64bit
	 */
	public static boolean isWin64bit() 
		{
		// Looks only at os.arch, not at the OS name, and matches only "amd64".
		String arch = getSystemArchitecture().toLowerCase();
		//64bit
		if (arch.indexOf("amd64") >= 0) 
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}
	
	/**
	 * @return true if the Windows OS is 32bit
	 */
	public static boolean isWin32bit() 
		{
		// Substring match on os.arch for "x86".
		String arch = getSystemArchitecture().toLowerCase();
		//32bit
		if (arch.indexOf("x86") >= 0) 
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}
	
	/**
	 * @return the system name
	 */
	public static String getSystemName() 
		{
		return System.getProperty("os.name");
		}

	/**
	 * @return the system version
	 */
	public static String getSystemVersion() 
		{
		return System.getProperty("os.version");
		}
	
	/**
	 * @return the system Architecture
	 */
	public static String getSystemArchitecture() 
		{
		return System.getProperty("os.arch");
		}
	
	/**
	 * Compares the given version with the current operating system version
	 * @param version the version to compare
	 * @return if given version is less(-1), equal(0) or bigger(1) than the OS version
	 */
	public static int compareSystemVersion(String version)
		{
		// The given version goes first, so a result of 1 means it is higher than the running OS
		// version.
		return compareSystemVersion(version, getSystemVersion());
		}

	/**
	 * Compares two versions strings
	 * @param version1 first version
	 * @param version2 second version
	 * @return if first version is less(-1), equal(0) or bigger(1) than second version
	 */
	public static int compareSystemVersion(String version1, String version2) 
		{
		// String.split takes a regex, so the dot has to be escaped to split on a literal dot.
		String delimiter = "\\.";
		String[] fractions1 = version1.split(delimiter);
		String[] fractions2 = version2.split(delimiter);

		// After the loop, temp is the index of the first differing fraction, or the length of the
		// shorter array if one is a prefix of the other.
		int temp = 0;
		//compare while fraction blocks are the same
		for (temp = 0; ((temp < fractions1.length) && (temp < fractions2.length) && (fractions1[temp].equals(fractions2[temp]))); temp++) 
			{
			//do nothing here
			}
        
		//the first differing fraction decides
		if ((temp < fractions1.length) && (temp < fractions2.length)) 
			{
			// Fractions are compared as numbers, so "10.8" against "10.10" compares 8 with 10 and
			// gives -1. A non-numeric fraction throws NumberFormatException.
			return Integer.signum(Integer.valueOf(fractions1[temp]).compareTo(Integer.valueOf(fractions2[temp])));
			} 
		else 
			{
			// When one version is a prefix of the other, the longer one counts as higher: "6.1.1"
			// against "6.1" gives 1, and "6.1" against "6.1.0" gives -1.
			return Integer.signum(fractions1.length - fractions2.length);
			}
		}
	}
