// Stand-in for the Baidu trace SDK, which is not to be had here: what an alarm reports.
package com.baidu.trace.api.fence;

public enum MonitoredAction { enter, exit }
