// Stand-in for com.stats.model.TrafficInfo of a bundled analytics SDK: the bytes received and
// sent since the last report.
package com.stats.model;

public class TrafficInfo {

	public long downBytes;

	public long upBytes;
}
