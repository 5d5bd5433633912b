// Stand-in for the Baidu trace SDK, which is not to be had here: coordinate systems; coordinates are taken as given.
package com.baidu.trace.model;

public enum CoordType { bd09ll, gcj02, wgs84 }
