// Stand-in for the Baidu trace SDK, which is not to be had here: an answer that the stand-in never gives.
package com.baidu.trace.api.fence;

public class FenceListResponse {
}
