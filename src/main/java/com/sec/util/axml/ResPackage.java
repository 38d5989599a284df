/*
 * Collects, for one resource package, a map from full resource id to ResContent, plus a count that
 * ARSCDecoder raises once for each entry index left without any value. addResValue merges repeated
 * ids into the existing ResContent and keeps its first type and key, so values from several
 * configurations accumulate under one id. getResContent returns null for unknown ids.
 */
package com.sec.util.axml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package information parsed from the <code>resources.arsc</code>
 * file.
 */
class ResPackage {
	
	private final int mId;

	private final String mName;
	
	private int resSpecCount = 0;
	
	private Map<Integer, ResContent> idResContentMap;
	
	public ResPackage(int id, String name) {
		mId = id;
		mName = name;
		idResContentMap = new HashMap<Integer, ResContent>();
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public int getResSpecCount(){
		return resSpecCount;
	}
	
	public ResContent getResContent(int id) {
		return idResContentMap.containsKey(id) ? idResContentMap.get(id) :null;
	}
	
	public Map<Integer, ResContent> getMap(){
		return idResContentMap;
	}

	public void addResSpec() {
		resSpecCount++;
	}
	
	public void addResValue(int id, String type, String resKey, String resValue) {
		
		if(idResContentMap.containsKey(id)){
			idResContentMap.get(id).addResValue(resValue);
		} else {
			idResContentMap.put(id, new ResContent(type, resKey, resValue));
		}
	}
	
	public void addResValue(int id, String type, String resKey, List<String> resValue) {
		if(idResContentMap.containsKey(id)){
			idResContentMap.get(id).addResValue(resValue);
		} else {
			idResContentMap.put(id, new ResContent(type, resKey, resValue));
		}
	}
	
}
