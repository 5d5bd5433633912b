// Stand-in for the Baidu trace SDK, which is not to be had here: a push message; the stand-in server pushes none.
package com.baidu.trace.model;

public class PushMessage {
}
