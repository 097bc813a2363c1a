/*
 * Supplies the agent's fixed version string, the same on every call.
 */
package com.fendavel.agent;

final class SdkVersion {

	private static final String VERSION = "1.0";

	/**
	 * @return 统计代理的版本号，放在报文头的 "sv" 中
	 */
	static String getVersion() {
		return VERSION;
	}
}
