/*
 * Holds one resource's type name, key name and value list. The single-value constructor wraps the
 * value in a new list, while the list constructor keeps the caller's list, so later addResValue
 * calls grow that same list. toString joins the three parts with tabs.
 */
package com.sec.util.axml;

import java.util.ArrayList;
import java.util.List;

public class ResContent{

	private String type;
	private String resKey;
	private List<String> resValueList;
	
	public ResContent (String type, String resKey, List<String> resValue) {
		this.type = type;
		this.resKey = resKey;
		this.resValueList = resValue;
	}
	
	public ResContent (String type, String resKey, String resValue) {
		this.type = type;
		this.resKey = resKey;
		List<String>tmpResValueList = new ArrayList<String>();
		tmpResValueList.add(resValue);
		this.resValueList = tmpResValueList;
	}

	public String getType() {
		return type;
	}

	public String getResKey() {
		return resKey;
	}
	
	public List<String> getResValue() {
		return resValueList;
	}
	
	public void addResValue(String resValue) {
		this.resValueList.add(resValue);
	}

	public void addResValue(List<String> resValue) {
		for(String tmpResValue:resValue)
			this.addResValue(tmpResValue);
	}
	
	@Override
	public String toString(){
		return type + "\t" + resKey + "\t" + resValueList.toString();
	}
}
