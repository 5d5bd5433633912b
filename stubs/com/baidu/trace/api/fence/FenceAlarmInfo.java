// Stand-in for the Baidu trace SDK, which is not to be had here: one enter or exit alarm of a server fence.
package com.baidu.trace.api.fence;

public class FenceAlarmInfo {
	private final long fenceId;
	private final String fenceName, monitoredPerson;
	private final MonitoredAction monitoredAction;
	/** The time of the point that crossed the edge, in seconds. */
	public final long time;

	public FenceAlarmInfo(long fenceId, String fenceName, String monitoredPerson, MonitoredAction monitoredAction, long time) {
		this.fenceId = fenceId;
		this.fenceName = fenceName;
		this.monitoredPerson = monitoredPerson;
		this.monitoredAction = monitoredAction;
		this.time = time;
	}

	public long getFenceId() { return fenceId; }
	public String getFenceName() { return fenceName; }
	public String getMonitoredPerson() { return monitoredPerson; }
	public MonitoredAction getMonitoredAction() { return monitoredAction; }
}
