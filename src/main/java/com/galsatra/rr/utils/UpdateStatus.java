/*
 * Three states for an update's progress: working, complete, failed.
 */
package com.galsatra.rr.utils;

public enum UpdateStatus 
{

	Working, 
	
	Complete,
	
	Failed
	
}
