package com.misarel.acsdk.api;

/**
 * Callback handed one CheatingItem at a time through findOne.
 */
public interface AcCheatingListener {
	public void findOne(CheatingItem item);
}
