package com.galsatra.rr.utils;

import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.models.Question;

import java.io.Serializable;

/**
 * Serializable bundle of one quiz run's state: chapter and question arrays, the current question
 * number, the test ID and a date string. The arrays are stored and returned as the same
 * references, so changes made through either side are shared.
 */
public class Session implements Serializable {
	private Chapter[] chapters;
	private Question[] questions;
	private int currentQuestion;
	private int testID;
	private String sessionDate;
	
	public void setChapters(Chapter[] ch) {
		this.chapters = ch;		
	}
	
	public void setQuestions(Question[] q) {
		this.questions = q;		
	}
	public void setCurrentQuestion(int cq) {
		this.currentQuestion = cq;		
	}
	public void setTestId(int testId) {
		this.testID = testId;		
	}
	
	public void setSessionDate(String sessionDate) {
		this.sessionDate = sessionDate;		
	}
	
	public Chapter[] getChapters() {
		return this.chapters;
	}
	
	public Question[] getQuestions() {
		return this.questions;
	}

	public int getCurrentQuestion() {
		return this.currentQuestion;
	}
	
	public int getTestId() {
		return this.testID;
	}
	
	public String getSessionDate() {
		return this.sessionDate;
	}
}
