/*
 * Builds action strings that tell apart custom Intents sharing one action by appending their
 * category extra.
 */
package TorsaTix.utility;

import android.content.Intent;

public class CustomIntentHelper {
	public final static String simpleAction = "com.dalrotia.proxy.action.CUSTOM";

	public static String getRichActionString(Intent intent) {
		String action = null;
		if(intent != null) {
			action = intent.getAction();
			// Only the shared custom action gets a suffix, in the same form as
			// buildCustomActionString; e.g. category "battery" yields simpleAction followed by
			// ":battery".
			if(simpleAction.equals(action)) {
				String category = intent.getExtras().getString("category");
				action = String.format("%s:%s", simpleAction, category);
			}
		}
		return action;
	}
	
	public static String buildCustomActionString(String category) {
		return String.format("%s:%s", simpleAction, category);
	}
}
