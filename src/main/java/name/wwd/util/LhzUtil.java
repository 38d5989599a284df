/*
 * Static helpers for a game's login and anti-cheat flow. Background scans of installed apps, SDK
 * listener callbacks and web pages all post Messages to the single static mHandler. mHandler
 * closes the shared progress dialog (mypDialog). For code 10 it shows a warning that ends the
 * process, and for code 20 it passes the app list to CheatHandler. Login state moves through the
 * static fields thtrString, isBegin and isgohome, which startGame sets and startCocosxGame
 * consumes. checkbangbang must run first so lhzContext is set before the handler shows toasts or
 * dialogs; three text files in the external storage root and SharedPreferences files "erzhan",
 * "anzhiww2" and "SP" hold account and version data.
 */
package name.wwd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.acsdk.api.AcScanAppsListener;
import com.misarel.acsdk.api.AcUpdateListener;
import com.misarel.acsdk.api.CheatingItem;
import com.velverel.androidservice.OpenUDID_manager;
import com.velverel.androidservice.ServiceReceiver;
import com.velverel.dev.R;
import com.velverel.initerzhan.bean.UserInfo;
import com.velverel.tooltip.CommonWebActivity;
import com.velverel.tooltip.ToolTipTool;
import com.velverel.ww.javatoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.wwd.update.LoginMyApplication;

import org.apache.commons.io.FileUtils;

public class LhzUtil {

	/**
	 * Set true by startGame and cleared by startCocosxGame, so each startGame produces at most one
	 * login callback to javatoc.
	 */
	public static boolean isBegin = false;
	/**
	 * Last login result string; null, empty, "error", "cancel" and "exit" count as a failed login
	 * in startGame and startCocosxGame.
	 */
	public static String thtrString = null;
	public static String appname = null;
	/**
	 * When true, the next startCocosxGame toggles the root tool tip once and then resets this
	 * flag.
	 */
	public static boolean isgohome = false;
	/**
	 * The only progress dialog closeDialog can reach; createDialog overwrites the reference
	 * without dismissing a dialog that is already showing.
	 */
	public static ProgressDialog mypDialog = null;
	/**
	 * Registered by startNoti and unregistered by endNoti, so endNoti must come after startNoti on
	 * the same context.
	 */
	static ServiceReceiver mServiceReceiver;

	// 更新完成后把结果交给 mHandler
	public static AcUpdateListener mListener = new AcUpdateListener() {

		@Override
		public void updateComplete(int status, String message) {
			// Posts code 2, which only closes the progress dialog; the status argument is not
			// forwarded.
			Message mmMessage = mHandler.obtainMessage();
			mmMessage.what = 2;
			mmMessage.obj = message;
			mHandler.sendMessage(mmMessage);
		}
	};

	//扫描应用监听器
	public static AcScanAppsListener mListener3 = new AcScanAppsListener() {

		@Override
		public void ScanAppComplete(List<CheatingItem> cheatingAll) {
			System.out.println("ScanAppComplete");

			// i is never incremented, so at most the first item in the list is reported.
			int i = 0;

			// An empty list posts code 0, which closes the dialog and shows the no-virus toast;
			// the next branch is then skipped because 0 < 0 is false.
			if (cheatingAll.size() == 0) {
				Message mmMessage = mHandler.obtainMessage();
				mmMessage.what = 0;
				mmMessage.obj = "No find. It's safe.";
				mHandler.sendMessage(mmMessage);
			} else {
				System.out.println("cheatingAll size > 0");
			}

			// 只上报第一个检测到的应用
			if (i < cheatingAll.size()) {
				CheatingItem chitem = cheatingAll.get(i);
				Log.e("MyTag", "=== APK name = " + chitem.apkName);
				Log.e("MyTag", "=== APK pkg name = " + chitem.pkgName);
				Log.e("MyTag", "=== APK path = " + chitem.filePath);
				Log.e("MyTag", "=== APK virus name = " + chitem.details);

				// Code 1 only closes the progress dialog; mHandler does not read the CheatingItem
				// in obj.
				Message mmMessage = mHandler.obtainMessage();
				mmMessage.what = 1;
				mmMessage.obj = chitem;
				mHandler.sendMessage(mmMessage);
			}
		}
	};

	// 消息处理器，即一个Handler对象
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message codes: 0 means an empty scan result and shows a toast; 1, 2 and 3 only close
			// the dialog; 10 means a cheat was found, with app name and package in a two-element
			// String array; 20 forwards the installed-app list. Any other code is ignored.
			switch (msg.what) {
			case 0:
				closeDialog();
				// lhzContext must already be set by checkbangbang, or the toast has no context.
				Toast.makeText(lhzContext, "安全手机，无病毒", Toast.LENGTH_LONG).show();

				break;
			case 1:
				closeDialog();

				break;
			case 2:
				closeDialog();
				break;
			case 3:
				closeDialog();
				break;
			case 10:
				// 检测到外挂，弹出提示，退出游戏

				closeDialog();

				String[] waiguasStrings = (String[]) msg.obj;
				// The dialog reports the app to the server and ends the process once the user
				// confirms.
				showBlackAppDialog(LhzUtil.lhzContext, waiguasStrings[0], waiguasStrings[1]);

				break;
			case 20:
				// A new CheatHandler is created for each code-20 message, so it keeps no state
				// between reports.
				new CheatHandler().handleMessage(msg);// 后台上报已安装应用
				break;
			}

		}
	};

	/**
	 * Context saved by checkbangbang for mHandler's toasts and dialogs; showBlackAppDialog casts
	 * it to Activity.
	 */
	public static Context lhzContext = null;

	/**
	 * Looks up a class name in the manifest meta-data under the key className and loads that
	 * class. Any failure, such as no meta-data bundle, a missing key or an unknown class, is
	 * printed and null is returned.
	 */
	public static Class<?> getInterfaceActivityClz(Context mContext,
												   String className) {
		Class<?> interfaceActivityClz = null;
		try {
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String interfaceActivityClzName = bundle.getString(className);
			interfaceActivityClz = Class.forName(interfaceActivityClzName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interfaceActivityClz;
	}

	/**
	 * Replaces the content of erzhan.txt in the external storage root with str. Returns false if
	 * storage is not mounted or the write throws; mContext is not read.
	 */
	public static boolean saveTxt(Context mContext, String str) {
		boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isExist) {
			String filePath = Environment.getExternalStorageDirectory() + File.separator
					+ "erzhan.txt";

			File file = new File(filePath);
			try {
				FileUtils.writeStringToFile(file, str);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
		return false;

	}

	/**
	 * Same rules as saveTxt, for erzhanold.txt. startNoti stores "versionCode:packageName" here,
	 * for example "12:com.example.game".
	 */
	public static boolean saveoldTxt(String str) {
		boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isExist) {
			String filePath = Environment.getExternalStorageDirectory() + File.separator
					+ "erzhanold.txt";
			File file = new File(filePath);
			try {
				FileUtils.writeStringToFile(file, str);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
		return false;

	}

	/**
	 * 读取 erzhan.txt，读取失败时删除记录文件并关闭界面
	 * 
	 * @return
	 */
	public static String readTxt(Context mContext) {

		// Unlike readOldTxt and readserverTxt, a failed read (for example, a missing file) deletes
		// all three record files. It then finishes mContext as an Activity before returning null.
		String filePath = Environment.getExternalStorageDirectory() + File.separator
				+ "erzhan.txt";
		File file = new File(filePath);
		try {
			String strString = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + strString);
			return strString;

		} catch (Exception e) {
			deleteShow(mContext);
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 读取 erzhanold.txt
	 * 
	 * @return
	 */
	public static String readOldTxt() {

		String filePath = Environment.getExternalStorageDirectory() + File.separator
				+ "erzhanold.txt";
		File file = new File(filePath);
		try {
			String strString = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + strString);
			return strString;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same rules as saveTxt, for erzhanserver.txt.
	 */
	public static boolean saveserverTxt(String str) {
		boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isExist) {
			String filePath = Environment.getExternalStorageDirectory() + File.separator
					+ "erzhanserver.txt";

			File file = new File(filePath);
			try {
				FileUtils.writeStringToFile(file, str);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
		return false;

	}

	/**
	 * 读取 erzhanserver.txt
	 * 
	 * @return
	 */
	public static String readserverTxt() {

		String filePath = Environment.getExternalStorageDirectory() + File.separator
				+ "erzhanserver.txt";
		File file = new File(filePath);
		try {
			String strString = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + strString);
			return strString;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 创建进度等待框
	 */
	public static void createDialog(Context myContext, String loadstr) {
		mypDialog = new ProgressDialog(myContext);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("" + loadstr);
		mypDialog.setIndeterminate(false);
		// Because the dialog cannot be cancelled, it stays until closeDialog runs, usually from
		// mHandler.
		mypDialog.setCancelable(false);
		mypDialog.show();
	}

	/**
	 * 关闭进度等待框
	 */
	public static void closeDialog() {
		// Clearing the reference makes repeated calls do nothing.
		if (mypDialog != null) {
			mypDialog.dismiss();
			mypDialog = null;
		}
	}

	/**
	 * 删除本地记录文件并关闭当前界面
	 * 
	 * @param
	 */
	public static void deleteShow(Context context) {
		// deletemyFile returns false for absent files, and these results are ignored, so missing
		// files never stop the finish.
		deletemyFile("erzhan.txt");
		deletemyFile("erzhanold.txt");
		deletemyFile("erzhanserver.txt");
		((Activity) context).finish();

	}

	/**
	 * Resolves name against the external storage root and returns File.delete's result, which is
	 * false when the file does not exist.
	 */
	public static boolean deletemyFile(String name) {
		String dirPath = Environment.getExternalStorageDirectory() + File.separator;
		File myfile = new File(dirPath + name);
		return myfile.delete();
	}

	/**
	 * 从raw资源复制apk到指定路径
	 *
	 */
	public static boolean copyApkFromRaw(Context context, String path) {
		// Copies the raw resource to path in 1 KB chunks, overwriting any existing file. Returns
		// true only after the whole stream is written; any exception is printed and false is
		// returned.
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getResources().openRawResource(R.raw.initerzhan);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	/**
	 * 判断 initerzhan 包是否已安装
	 *
	 */
	public static PackageInfo hasInitApk(Context context) {
		// Returns the PackageInfo of the first installed package named with either of the two
		// names, or null if neither is installed.
		List<PackageInfo> pkgInfos = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : pkgInfos) {
			if (info.packageName.equals("com.velverel.initerzhan")
					|| info.packageName.equals("com.velverel.initerzhan2")) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 判断指定包名的app是否安装
	 * 
	 */
	public static boolean hasInitApk(Context context, String packageName) {
		// Requires an exact package-name match; a substring match is not enough.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo mInfo : packageInfos) {
			if (mInfo.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册屏幕及开机广播接收器，并记录当前版本号和包名
	 * @param context
	 */
	public static void startNoti(Context context) {
		// Marks "isread" true in the "SP" preferences before registering the receiver.
		SharedPreferences sp = context.getSharedPreferences("SP", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isread", true);
		editor.commit();
		mServiceReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("android.intent.action.USER_PRESENT");
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		context.registerReceiver(mServiceReceiver, filter);
		PackageInfo myinfo = null;
		try {
			// Writes "versionCode:packageName" to erzhanold.txt; if the app's own package cannot
			// be found, the file is left unchanged.
			myinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			LhzUtil.saveoldTxt(myinfo.versionCode + ":" + myinfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销广播接收器
	 * @param context
	 */
	public static void endNoti(Context context) {
		// Android throws IllegalArgumentException if this receiver is not currently registered,
		// for example after a second endNoti call.
		context.unregisterReceiver(mServiceReceiver);
	}

	/**
	 * Streams the file through MD5 in 1 KB blocks. Returns null for a directory, a missing path or
	 * any read error.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 keeps the value non-negative, and %032x pads with leading zeros, so a digest
		// starting with byte 0x0a still gives 32 hex characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	/**
	 * True for null or an empty string; whitespace-only strings return false.
	 */
	public static Boolean isNull(String string) {
		if (string == null)
			return true;
		if (string.equals(""))
			return true;
		if (string.length() == 0)
			return true;
		return false;
	}

	/**
	 * True only for one or more ASCII letters or digits: "" gives false and "ab_1" gives false. A
	 * null argument throws NullPointerException.
	 */
	public static boolean isLetterDigit(String str) {
		String regex = "^[a-z0-9A-Z]+$";
		return str.matches(regex);
	}

	/**
	 * Requires exactly 11 characters, all digits. "13800138000" gives true and "1380013800a" gives
	 * false; no prefix is checked, and null throws.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles.length() != 11) {
			return false;
		} else {
			Pattern p = Pattern.compile("^[0-9]*$");
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
	}

	/**
	 * 记录第三方登录结果并关闭所有界面
	 * 
	 * @param userId
	 */
	public static void startGame(Context context, String userId) {
		thtrString = userId;
		isBegin = true;
		// The welcome toast shows the "account" saved by saveInfo; if none is saved, the text
		// starts with "null".
		SharedPreferences sp0 = context.getSharedPreferences("erzhan", context.MODE_PRIVATE);

		if (!isNull(thtrString) && !"error".equals(thtrString) && !"cancel".equals(thtrString)
				&& !"exit".equals(thtrString))
		{
			MyToastShow(context, sp0.getString("account", null) + "");

		}
		// Closes every activity tracked by LoginMyApplication after the toast is queued.
		LoginMyApplication.getInstance().finishAllActivity();
	}

	/**
	 * 记录第三方登录结果并关闭所有界面
	 * 
	 * @param userId
	 */
	public static void startGame(String userId) {
		// Same state change without a toast; isBegin being true makes the next startCocosxGame
		// deliver userId.
		thtrString = userId;
		isBegin = true;
		LoginMyApplication.getInstance().finishAllActivity();
	}

	/**
	 * 欢迎回来的提示
	 */
	public static void MyToastShow(Context context, String mystr) {
		// context must be an Activity; the custom toast sits 40 px below the top of the screen.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View layout = inflater.inflate(R.layout.dk1_layout_toast_view, null);

		TextView tvWelcome = (TextView) layout.findViewById(R.id.dk_tv_toast_user_welcome);

		tvWelcome.setText(mystr + context.getString(R.string.dk1_user_welcome_back_info));

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public static void saveInfo(Context mContext, String account, String password, String thirdId,
								 boolean isbind) {
		// Values are stored with "" + value, so a null argument is saved as the text "null".
		SharedPreferences sp = mContext.getSharedPreferences("erzhan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("account", "" + account);
		editor.putString("password", "" + password);
		editor.putString("thirdId", "" + thirdId);
		editor.commit();
		UserInfo userInfo = new UserInfo();
		userInfo.setId(0);
		// A UserInfo is added only when DataProvider already holds a list; otherwise only the
		// preferences are written.
		if (DataProvider.getInstance().userInfos != null) {
			// Reuses the id of an entry whose message equals thirdId. Otherwise it starts at 0,
			// and each time the candidate equals an existing id it adds one and restarts the scan.
			// Example: ids [0,1,3] with a new thirdId; 0 matches, giving 1 and a restart; 1
			// matches, giving 2 and a restart; nothing matches, so the id is 2.
			for (int i = 0; i < DataProvider.getInstance().userInfos.size(); i++) {
				if (thirdId.equals(DataProvider.getInstance().userInfos.get(i).getMessage())) {//判断是不是之前用过
					userInfo.setId(DataProvider.getInstance().userInfos.get(i).getId());
					break;
				}
				if (userInfo.getId() == DataProvider.getInstance().userInfos.get(i).getId()) {
					userInfo.setId(userInfo.getId() + 1);
					i = -1;// 编号已被占用：加一后从头再查，编号不重复
				}
			}
			userInfo.setBind(isbind);
			userInfo.setVelverelId(account);
			userInfo.setMessage(thirdId);
			userInfo.setCipher(password);
			userInfo.setLogTime(System.currentTimeMillis());
			DataProvider.getInstance().addUserList(userInfo);
		}
	}

	/**
	 * 调用第三登陆接口，
	 * 
	 * @param userId
	 */
	public static void startCocosxGame(Context context, String userId) {
		Log.i("LhzUtil", "startCocoxGame");
		thtrString = userId;
		// Nothing happens unless CommonUtil.isMain is true, which showWebview sets.
		if (CommonUtil.isMain) {
			// The tool tip is shown, then hidden for a successful id or left visible for null,
			// empty, "error", "cancel" or "exit".
			if (isgohome) {
				ToolTipTool.getInstance().showRootToolTip();
				isgohome = false;
				if (!isNull(thtrString) && !"error".equals(thtrString) && !"cancel".equals(thtrString)
						&& !"exit".equals(thtrString)) {
					ToolTipTool.getInstance().hideRootToolTip();
				} else {
					ToolTipTool.getInstance().showRootToolTip();

				}

			}
			if (isBegin) {
				isBegin = false;
				// Any non-empty id, including "error", is saved under "uid" in "anzhiww2" and
				// sent; null or empty is sent as "cancel".
				if (!isNull(userId)) {
					SharedPreferences sp0 = context.getSharedPreferences("anzhiww2",
							context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp0.edit();
					editor.putString("uid", userId);
					editor.commit();
					new javatoc().thirdlogincallback(userId);
					Log.i("LhzUtil", "thirdlogincallback");

				} else {
					new javatoc().thirdlogincallback("cancel");
					Log.i("LhzUtil", "cancel");
				}
			}
		}

	}

	/**
	 * 用保存的 uid 调用第三登陆接口
	 */
	public static void startCocosxGame(Context context) {

		SharedPreferences sp0 = context.getSharedPreferences("anzhiww2", context.MODE_PRIVATE);
		// Sends the uid saved by the other overload, or "error" if none has been saved.
		String userId = sp0.getString("uid", "error");
		new javatoc().thirdlogincallback(userId);
	}

	/**
	 * 调用第三登出接口
	 * 
	 * @param userId
	 */
	public static void logoutCocosxGame(String userId) {

		// Uses the same callback as login; the meaning comes only from the userId value.
		new javatoc().thirdlogincallback(userId);

	}

	/**
	 * 显示游戏公告
	 */
	public static void showWebview(Context context) {
		// Setting isMain lets startCocosxGame act, and clearing thtrString drops any earlier login
		// result.
		CommonUtil.isMain = true;

		thtrString = null;
		ToolTipTool.getInstance().showRootToolTip();

		// dangqian selects the page: 0 uses huodongUrl, 2 uses notice and 3 uses strategy. Any
		// other value keeps the previous luntanUrl, such as one set by loadgongnue.
		switch (HTTPWaiGua.getInstance().dangqian) {
			case 0:
				CommonUtil.luntanUrl = CommonUtil.huodongUrl;
				break;
			case 2:
				CommonUtil.luntanUrl = HTTPWaiGua.getInstance().notice;
				break;

			case 3:
				CommonUtil.luntanUrl = HTTPWaiGua.getInstance().strategy;
				break;

		}

		// isOpen is cleared, and the page opens whether or not it was set.
		if (CommonUtil.isOpen) {
			CommonUtil.isOpen = false;
		}
		loadWebActivity(context, "公 告", CommonUtil.luntanUrl);

	}

	//检测到黑名单app弹出提示，退出游戏
	public static void showBlackAppDialog(final Context context, final String appName,
										  final String packageName) {

		// The report runs on a background thread that tries each address in
		// CommonUtil.addCheatRecord in order and stops at the first non-null response. The dialog
		// appears without waiting for it.
		final HashMap<String, String> myHashMap = new HashMap<String, String>();
		myHashMap.put("deviceId", CommonUtil.myDiviceID);
		myHashMap.put("appName", appName);
		myHashMap.put("packName", packageName);
		myHashMap.put("nativePackageName", context.getPackageName());
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < CommonUtil.addCheatRecord.length; i++) {
					String backString = HTTPWaiGua.getInstance().POST(CommonUtil.addCheatRecord[i], myHashMap);
					if (backString != null) {
						break;
					}
				}

			}
		}).start();

		// The dialog cannot be cancelled, and confirming finishes context as an Activity and calls
		// System.exit(0), so the only way out ends the process.
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle("警告");
		TextView mtv = new TextView(context);

		mtv.setText("系统监测到您手机装有疑为病毒外挂工具：\n外挂名称：" + appName + "\n外挂包名：" + packageName + "\n请卸载后重新进入游戏\n若被多次发现会被官方封号风险");
		mtv.setTextColor(Color.RED);
		mtv.setTextSize(20);
		dialog.setView(mtv);
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity) context).finish();
				System.exit(0);
			}
		};
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", confirmListener);
		dialog.show();

	}

	/**
	 * 显示论坛公告界面
	 */
	public static void showluntandiloge(Context context, String pageName) {

		// Shows a fixed-text dialog titled 论坛 that closes only through its button; pageName is not
		// read.
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle("论坛");
		TextView mtv = new TextView(context);

		mtv.setText("--------");
		mtv.setTextColor(Color.RED);
		mtv.setTextSize(20);
		dialog.setView(mtv);
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		};
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", confirmListener);
		dialog.show();

	}

	/**
	 * 设备号无效时改用 OpenUDID
	 */
	public static String getdeviceId(Context context, String deviceId) {
		// Replaces deviceId with the OpenUDID when it is null, shorter than 6 characters, contains
		// "000000" or equals "deviceNotFound". If OpenUDID is not initialised after sync, or
		// anything throws, the input is returned unchanged.
		try {
			if (deviceId == null || deviceId.contains("000000") || deviceId.equals("deviceNotFound")
					|| deviceId.length() < 6) {
				OpenUDID_manager.sync(context);
				if (OpenUDID_manager.isInitialized()) {
					deviceId = OpenUDID_manager.getOpenUDID();
				}
			}
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * 显示论坛界面
	 */
	public static void loadLuntan(Context context, String myURL) {
		// Opens the in-dialog web view, not CommonWebActivity.
		loadweb(context, "论 坛", myURL);
	}

	/** 充值福利页面地址 */
	public static String fuliUrl = "http://203.0.113.10/activity-1745/htmls/forever/l_10_VipLevel.html";

	/**
	 * 显示充值福利页面
	 */
	public static void openWebView(Context context) {
		loadweb(context, "充值福利", fuliUrl);
	}

	/**
	 * 显示webview界面
	 */
	public static void loadweb(Context context, String title, String myURL) {
		// context must be an Activity, because its display size sets the dialog to 75% width and
		// 90% height; for example, 1080x1920 gives 810x1728.
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(R.layout.activity1_webview, null);
		final Dialog dlg = new Dialog(context, R.style.dialog);
		// 显示
		dlg.show();
		// 设置整个界面内容的显示根据layout里面的内容显示
		dlg.setContentView(layout);
		// Size and gravity are applied after the dialog is shown and its content set.
		Window window = dlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.75);

		params.height = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 0.9);

		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		WebView webView = (WebView) layout.findViewById(R.id.webView1);
		webView.setBackgroundColor(Color.TRANSPARENT);
		final ProgressBar progrbar = (ProgressBar) layout.findViewById(R.id.progrbar);
		progrbar.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) layout.findViewById(R.id.dk_tv_title);
		tvTitle.setText(title);
		Button btnClose = (Button) layout.findViewById(R.id.dk_close);
		// The close button is optional in the layout; without it, the dialog shows no close
		// control.
		if (btnClose != null) {
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					dlg.dismiss();
				}
			});
		}
	
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置js可以直接打开窗口，如window.open()，默认为false
		webSettings.setJavaScriptEnabled(true);// 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
		webSettings.setAllowFileAccess(false); // 网页都是网络地址，不允许访问本地文件
		webSettings.setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，INSIDE_OVERLAY 指滚动条不占用空间，直接覆盖在网页上
		webView.setWebViewClient(new WebViewClient() {
			// Every link loads inside this WebView, so no external browser is opened.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 载入网页
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner is hidden when any page finishes, including each page reached by a
				// redirect.
				progrbar.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		});
		// Returning true consumes long presses, so no selection or context menu appears.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				return true;
			}
		});
		webView.loadUrl(myURL);
	}

	/**
	 * 显示游戏攻略
	 */
	public static void loadgongnue(Context context, String title, String myURL) {
		// Stores myURL in luntanUrl, which showWebview keeps unless dangqian is 0, 2 or 3.
		CommonUtil.luntanUrl = myURL;
		loadweb(context, title, myURL);
	}

	/**
	 * 打开网页界面，显示 myURL
	 * 
	 * @param context
	 * @param title
	 * @param myURL
	 */
	public static void loadWebActivity(Context context, String title, String myURL) {

		// Unlike loadweb, this starts a separate CommonWebActivity and passes "url" and "title" as
		// extras.
		Intent intent = new Intent(context, CommonWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", myURL);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 检测外挂
	 */
	public static void checkbangbang(Context context, int isCheck) {
		// Stored first so that later mHandler messages can show toasts and dialogs on this
		// context.
		lhzContext = context;
		// When monitoring is on, the installed-app list is collected in the background and posted
		// as code 20.
		if (HTTPWaiGua.getInstance().waiguaBean.isMonitor) {
			getAllAppinfo(context);
		}

		// isCheck values 1 and 4 both run the blacklist scan, and any other value skips it.
		// Exceptions while starting the scan are swallowed.
		switch (isCheck) {
			case 1:
				try {
					checkititawaigua(context);
				} catch (Exception e) {
				}

				break;
			case 4:
				try {
					checkititawaigua(context);
				} catch (Exception e) {
				}
				break;

		}

	}


	/**
	 * 在后台线程中按黑白名单检查已安装应用，发现外挂时通知 mHandler
	 */
	public static void checkititawaigua(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no blacklist loaded, the thread returns without checking anything.
				if (HTTPWaiGua.getInstance().blackStrs == null) {
					return;
				}
				List<ApplicationInfo> allApplicationInfos = context.getPackageManager()
						.getInstalledApplications(0);
				String[] waiguasStrings = new String[2];
				// An app matches when its label or package contains any blacklist substring and
				// its package contains no whitelist substring. For example, blacklist "speed"
				// matches "com.x.speedtool" unless a whitelist entry such as "com.x" is found. The
				// first match is posted as code 10 and the thread ends.
				for (ApplicationInfo mInfo : allApplicationInfos) {
					String _packageName = mInfo.packageName;
					String _appName = mInfo.loadLabel(context.getPackageManager()) + "";

					for (int i = 0; i < HTTPWaiGua.getInstance().blackStrs.length; i++) {
						if (_appName.contains(HTTPWaiGua.getInstance().blackStrs[i])
								|| _packageName.contains(HTTPWaiGua.getInstance().blackStrs[i])) {

							boolean isExistWhiteStr = false;
							for (int j = 0; j < HTTPWaiGua.getInstance().whiteStrs.length; j++) {
								if (_packageName.contains(HTTPWaiGua.getInstance().whiteStrs[j])) {
									isExistWhiteStr = true;
									break;
								}
							}

							if (!isExistWhiteStr) {
								Message mmMessage = mHandler.obtainMessage();
								mmMessage.what = 10;
								waiguasStrings[0] = _appName;
								waiguasStrings[1] = mInfo.packageName;
								mmMessage.obj = waiguasStrings;
								mHandler.sendMessage(mmMessage);
								// 上报外挂后结束检查（白名单应用不结束）
								return;
							}

						}

					}

				}
			}
		}).start();

	}

	/**
	 * 在后台线程中收集已安装应用列表
	 * 
	 * @param context
	 */
	public static void getAllAppinfo(Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Builds one "<label-package>" entry per installed app, for example
				// "<Camera-com.android.camera>". The result is stored in CommonUtil.appInfos and
				// posted as code 20.
				List<ApplicationInfo> allApplicationInfos = context.getPackageManager()
						.getInstalledApplications(0);
				String appinfos = "";
				for (ApplicationInfo mInfo : allApplicationInfos) {
					String _packageName = mInfo.packageName;
					String _appName = mInfo.loadLabel(context.getPackageManager()) + "";

					appinfos += "<" + _appName + "-" + _packageName + ">";

				}

				Message mmMessage = mHandler.obtainMessage();
				mmMessage.what = 20;
				CommonUtil.appInfos = appinfos;
				mmMessage.obj = appinfos;
				mHandler.sendMessage(mmMessage);
			}
		}).start();
	}

}
