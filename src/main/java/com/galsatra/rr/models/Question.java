package com.galsatra.rr.models;

import java.io.Serializable;

/**
 * Serializable holder for a question's ID, text, an int multichoise value and a boolean tagle
 * flag, read and written only through its setters and getters.
 */
public class Question implements Serializable {
	private int mQuestionID;
	/**
	 * Raw int as set by the caller; this class gives its values no meaning.
	 */
	private int mMultichoise;
	private String mQuestionText;
	private boolean mTagleFlag;
	public void setTagleFlag(boolean mTagleFlag) {
		this.mTagleFlag = mTagleFlag;
	}
	
	public int getMultichoise() {
		return mMultichoise;
	}


	public void setMultichoise(int mMultichoise) {
		this.mMultichoise = mMultichoise;
	}


	public boolean getTagleFlag() {
		return mTagleFlag;
	}
	
	public void setQuestionID(int id) {
		this.mQuestionID = id;
	}
	
	public void setQuestionText(String text) {
		this.mQuestionText = text;
	}
	public int getQuestionID() {
		return this.mQuestionID;
	}
	
	public String getQuestionText() {
		return this.mQuestionText;
	}
}
