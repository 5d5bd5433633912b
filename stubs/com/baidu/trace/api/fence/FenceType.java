// Stand-in for the Baidu trace SDK, which is not to be had here: where a fence is kept.
package com.baidu.trace.api.fence;

public enum FenceType { local, server }
