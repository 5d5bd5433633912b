// Stand-in for the Baidu trace SDK, which is not to be had here: fence shapes.
package com.baidu.trace.api.fence;

public enum FenceShape { circle, polygon }
