// Stand-in for the Baidu trace SDK, which is not to be had here: how gaps in a track are filled; it needs road data and is not applied.
package com.baidu.trace.api.track;

public enum SupplementMode { driving, riding, walking }
