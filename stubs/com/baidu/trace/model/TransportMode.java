// Stand-in for the Baidu trace SDK, which is not to be had here: transport modes; they need road data and are not applied.
package com.baidu.trace.model;

public enum TransportMode { driving, riding, walking }
