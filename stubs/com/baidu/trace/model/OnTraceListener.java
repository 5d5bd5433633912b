// Stand-in for the Baidu trace SDK, which is not to be had here: the trace service's events.
package com.baidu.trace.model;

public interface OnTraceListener {
	void onBindServiceCallback(int status, String message);
	void onStartTraceCallback(int status, String message);
	void onStopTraceCallback(int status, String message);
	void onStartGatherCallback(int status, String message);
	void onStopGatherCallback(int status, String message);
	void onPushCallback(byte messageNo, PushMessage message);
	void onInitBOSCallback(int status, String message);
}
