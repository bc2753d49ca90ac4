/*
 * Mutable holder for one aircraft's numeric ID, group number and display name, filled through
 * setters and read back through the matching getters.
 */
package com.galsatra.rr.models;

public class Aircraft {
	private int mAircraftID;
	private int mGroup;
	private String mAircraftName;
	
	public void setAircraftID(int id) {
		this.mAircraftID = id;
	}
	
	public void setAircraftName(String name) {
		this.mAircraftName = name;
	}
	
	public int getAircraftID() {
		return this.mAircraftID;
	}
	
	public String getAircraftName() {
		return this.mAircraftName;
	}
	
	public void setGroup(int group) {
		this.mGroup = group;
	}
	
	public int getGroup() {
		return this.mGroup;
	}
}
