/*
 * A single detection back end: refresh its data, then scan one ScanItem, returning an int code.
 */
package com.misarel.av.engine;

import android.content.Context;

public interface IScanner {

	public abstract int update(Context ctx);

	public abstract int scan(Context ctx, ScanItem item);

}
