// Stand-in for the Baidu trace SDK, which is not to be had here: the answer to a fence deletion.
package com.baidu.trace.api.fence;

public class DeleteFenceResponse {
	public final int status;
	public final String message;

	public DeleteFenceResponse(int status, String message) {
		this.status = status;
		this.message = message;
	}
}
