/*
 * Declares a broadcast receiver that holds an ExternalStorageDir file reference; its onReceive
 * returns immediately for any intent.
 */
package name.wwd.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class DeleteReceiver extends BroadcastReceiver{
	
	File ExternalStorageDir;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
