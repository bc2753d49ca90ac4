package com.galsatra.rr.models;

/**
 * Mutable holder for a test's numeric ID, name and group number, set and read through paired
 * setters and getters.
 */
public class Test {
	private int mTestID;
	private String mTestName;
	private int mGroup;
	
	public void setTestID(int id) {
		this.mTestID = id;
	}
	
	public void setTestName(String name) {
		this.mTestName = name;
	}
	
	public void setGroup(int group) {
		this.mGroup = group;
	}
	
	public int getTestID() {
		return this.mTestID;
	}
	
	public int getGroup() {
		return this.mGroup;
	}
	
	public String getTestName() {
		return this.mTestName;
	}
}
