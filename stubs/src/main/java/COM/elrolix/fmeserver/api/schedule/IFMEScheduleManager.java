// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import java.util.Date;

public interface IFMEScheduleManager {
	boolean taskExists(String category, String name) throws FMEServerException;
	IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name, String description, IFMETransformationRequest request);
	IFMEDateIntervalTrigger createDateIntervalTrigger(Date start, Date end, IFMEDateIntervalTrigger.IntervalUnit unit, int interval);
	FMETask createTask(IFMETransformationTaskConfig config, IFMEDateIntervalTrigger trigger, boolean isEnabled, boolean runOnce, String timeZone) throws FMEServerException;
	void scheduleTask(FMETask task) throws FMEServerException;
}
