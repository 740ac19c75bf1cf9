// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteSystemEventHistoryTask extends IFMECleanupTask {
}
