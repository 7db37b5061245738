// Stand-in for the Umeng update SDK (not served by any registry): data of the newer version.
package com.umeng.update;

public class UpdateResponse {

	public String version;
	public String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
