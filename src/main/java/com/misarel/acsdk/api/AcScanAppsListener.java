package com.misarel.acsdk.api;

import java.util.List;

/**
 * Callback given the full CheatingItem list when an app scan completes.
 */
public interface AcScanAppsListener {
	public void ScanAppComplete(List<CheatingItem> list);
}
