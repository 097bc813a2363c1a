// Stand-in for com.stats.model.GameInfo of a bundled analytics SDK: the game version and region
// the session agent adds to its report header.
package com.stats.model;

public class GameInfo {

	public String version;

	public String region;
}
