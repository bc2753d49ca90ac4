package com.galsatra.rr.models;

/**
 * Mutable pair of a session name and a date, both held as plain strings with no parsing or format
 * checks.
 */
public class Session {
	private String mSessionName;
	private String mSessionDate;

	public String getSessionName() {
		return mSessionName;
	}

	public void setSessionName(String mSessionName) {
		this.mSessionName = mSessionName;
	}
	public String getSessionDate() {
		return mSessionDate;
	}

	public void setSessionDate(String mSessionDate) {
		this.mSessionDate = mSessionDate;
	}
}
