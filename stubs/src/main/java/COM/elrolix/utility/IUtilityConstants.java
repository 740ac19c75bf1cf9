// Replacement for the maker's utility code, which can't be had here: see README, "stubs/".
package COM.elrolix.utility;

public interface IUtilityConstants {
	enum DebugLogLevel { NONE }
}
