/*
 * Serializable holder for a chapter's ID, name and question count; being Serializable lets the
 * Chapter array inside the utils Session serialize along with it.
 */
package com.galsatra.rr.models;

import java.io.Serializable;

public class Chapter implements Serializable {
	private int mChapterID;
	private String mChapterName;
	/**
	 * Only what the caller sets; this class never counts questions itself.
	 */
	private int mQuestionCount;
	
	public void setChapterID(int id) {
		this.mChapterID = id;
	}
	
	public void setChapterName(String name) {
		this.mChapterName = name;
	}
	
	public void setQuestionCount(int count) {
		this.mQuestionCount = count;
	}
	
	public int getQuestionCount() {
		return mQuestionCount;
	}
	
	public int getChapterID() {
		return this.mChapterID;
	}
	
	public String getChapterName() {
		return this.mChapterName;
	}
}
