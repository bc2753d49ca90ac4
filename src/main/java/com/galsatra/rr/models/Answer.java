/*
 * Mutable holder for one answer's ID, text and correctness value; correctness is kept as a plain
 * int, and nothing here decides which values mean correct.
 */
package com.galsatra.rr.models;

public class Answer 
{
	private int mAnswerID;
	private String mAnswerText;
	private int mAnswerCorrect;


	public void setAnswerID(int id) 
	{
		this.mAnswerID = id;
	}

	public void setAnswerText(String text) 
	{
		this.mAnswerText = text;
	}
	public int getAnswerID() 
	{
		return this.mAnswerID;
	}	
	public void setAnswerCorrect(int correct) 
	{
		this.mAnswerCorrect = correct;
	}	
	public int getAnswerCorrect() 
	{
		return this.mAnswerCorrect;
	}
	public String getAnswerText() 
	{
		return this.mAnswerText;
	}


}
