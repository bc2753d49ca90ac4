/*
 * Plain holder for the current session's choices: the selected test, group and aircraft, display
 * options, the search term, the chosen chapters and the loaded question array. RRApplication
 * creates one instance at start and exposes it statically, so every screen reads and writes the
 * same object. No setter validates its input, and the object keeps no history of earlier values.
 */
package com.galsatra.rr.control;

import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.models.CustomizedAircraftData;
import com.galsatra.rr.models.Question;

import java.util.ArrayList;

public class CurrentTest {
    /**
     * The three IDs stay at -1 until their setters are called, while mAircraftType has no
     * initializer and starts at 0.
     */
    private int mSelectedTestID = -1;
    private int mCurrentGroupID = -1;
    private int mSelectedAirID = -1;
    private int mAircraftType;
    /**
     * Cycling through cards and random order are both on by default, and the flagged-only filter
     * is off.
     */
    private boolean mCycleThroughCards = true;
    private boolean mRandomOrder = true;
    private boolean mShowFlaggedOnly = false;
    private boolean mQuationsAnswerFlipped = false;
    private boolean mHelicopterRotationCounterClockwice = true;
    /**
     * The search term starts as an empty string, so getSearchTerm does not return null unless null
     * is passed to setSearchTerm.
     */
    private String mSearchTerm = "";

    /**
     * Callers change this public list directly, and getSelectedChapters returns an array snapshot
     * of it.
     */
    public ArrayList<Chapter> mSelectedChapters = new ArrayList<Chapter>();
    public CustomizedAircraftData mCustomizedAircraftData = new CustomizedAircraftData();
    public boolean TransitionFromPlaneActivity;
    private boolean mBackToMainActivity;

    public void setSearchTerm(String searchTerm) {
        mSearchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    public void setFlagBackToMainActivity(boolean b) {
        mBackToMainActivity = b;
    }

    public boolean getFlagBackToMainActivity() {
        return mBackToMainActivity;
    }

    private boolean mRotorRotation;

    public void setRotorRotation(boolean rotationButtonState) {
        mRotorRotation = rotationButtonState;
    }

    public boolean getRotorRotation() {
        return mRotorRotation;
    }

    public CurrentTest() {
    }

    public void setSelectedTestID(int selectedTestID) {
        mSelectedTestID = selectedTestID;
    }

    public void setCurrentGroupID(int groupID) {
        mCurrentGroupID = groupID;
    }

    public int getCurrentGroupID() {
        return mCurrentGroupID;
    }

    public void setSelectedAirID(int selectedAirID) {
        mSelectedAirID = selectedAirID;
    }

    public int getSelectedAirID() {
        return mSelectedAirID;
    }

    public void setAircraftType(int aircraftType) {
        mAircraftType = aircraftType;
    }

    public int getAircraftType() {
        return mAircraftType;
    }

    public void setCycleThroughCards(boolean value) {
        mCycleThroughCards = value;
    }

    public boolean getCycleThroughCards() {
        return mCycleThroughCards;
    }

    public void setRandomOrder(boolean value) {
        mRandomOrder = value;
    }

    public boolean getRandomOrder() {
        return mRandomOrder;
    }

    public void setShowFlaggedOnly(boolean value) {
        mShowFlaggedOnly = value;
    }

    public boolean getShowFlaggedOnly() {
        return mShowFlaggedOnly;
    }

    public void setQuestionsAnswerFlipped(boolean value) {
        mQuationsAnswerFlipped = value;
    }

    public void setHelicopterRotationCounterClockwice(boolean value) {
        mHelicopterRotationCounterClockwice = value;
    }

    public int getSelectedTestID() {
        return (mSelectedTestID);
    }

    /**
     * setQuestions stores the caller's array reference, so later changes to that array show
     * through getQuestions.
     */
    public Question[] mQuestions;

    private int mCurrentQuestionsID;

    public void setQuestions(Question[] questions) {
        mQuestions = questions;
    }

    public Question[] getQuestions() {
        return mQuestions;
    }

    private int mCurrentQuestion;

    public void setCurrentQuestion(int questionID) {
        mCurrentQuestion = questionID;
    }

    public int getCurrentQuestion() {
        return mCurrentQuestion;
    }

    /**
     * Returns the same value as getCurrentQuestion.
     */
    public int getTagleFlag() {
        return (mCurrentQuestion);
    }

    public Chapter[] getSelectedChapters() {
        // The array is sized to the list, so toArray fills and returns it as is, and an empty list
        // gives a zero-length array.
        Chapter[] sc = new Chapter[mSelectedChapters.size()];
        return mSelectedChapters.toArray(sc);
    }
}
