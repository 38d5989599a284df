/*
 * Turns messages into actions. Codes 0, 1 and 10 show a dialog through LhzUtil.showBlackAppDialog,
 * using an app name and a package name taken from msg.obj, and code 20 starts a CheatScanTask in
 * the background. Any other code is passed to the base Handler only.
 */
package name.wwd.util;

import android.os.Handler;
import android.os.Message;

import com.misarel.acsdk.api.CheatingItem;

 class CheatHandler extends Handler {
	
		
		@Override
		public void handleMessage(Message msg) {
			CheatingItem cheatingItem;
			switch (msg.what) {
		
			case 0:
				if (msg.obj.toString().equals("")) {
					
					cheatingItem = (CheatingItem) msg.obj;
					LhzUtil.showBlackAppDialog(LhzUtil.lhzContext, cheatingItem.apkName,
							cheatingItem.pkgName);
					
				}				
				break;
			case 1:	
					// msg.obj must be a CheatingItem here, otherwise the cast throws
					// ClassCastException.
					cheatingItem = (CheatingItem) msg.obj;
					LhzUtil.showBlackAppDialog(LhzUtil.lhzContext, cheatingItem.apkName,
							cheatingItem.pkgName);
			
				break;
			// msg.obj 为 {应用名, 包名}
			case 10:
				
				// The array needs at least two entries, name first and package second.
				String[] waiguasStrings = (String[]) msg.obj;
				LhzUtil.showBlackAppDialog(LhzUtil.lhzContext, waiguasStrings[0], waiguasStrings[1]);
				break;
			// 后台上报设备及应用信息
			case 20:
				new CheatScanTask(CheatHandler.this).execute();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
