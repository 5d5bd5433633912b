// Stand-in for the Baidu trace SDK, which is not to be had here: the answers to fence requests.
package com.baidu.trace.api.fence;

public interface OnFenceListener {
	void onCreateFenceCallback(CreateFenceResponse response);
	void onUpdateFenceCallback(UpdateFenceResponse response);
	void onDeleteFenceCallback(DeleteFenceResponse response);
	void onFenceListCallback(FenceListResponse response);
	void onMonitoredStatusCallback(MonitoredStatusResponse response);
	void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response);
	void onHistoryAlarmCallback(HistoryAlarmResponse response);
}
