package com.velreren.t.ota;

/**
 * Update information from the start-up reply. updateType "1" is an optional update, "2" a forced
 * one; updateUrl is the download address and changes the change-log text.
 */
public class Version {
	private String updateType;
	private String updateUrl;
	private String changes;

	public Version(String updateType, String updateUrl, String changes) {
		this.updateType = updateType;
		this.updateUrl = updateUrl;
		this.changes = changes;
	}

	public String getUpdateType() {
		return updateType;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getChanges() {
		return changes;
	}
}
