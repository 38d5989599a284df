/*
 * Holds process-wide mutable state and helpers for a game launcher. The state covers login
 * endpoint URLs and request tags, server and account lists. The helpers work with
 * SharedPreferences, installed packages, assets and the native game library. The static fields act
 * as shared globals: DoPosLoginTask rewrites the login URLs in place, so their values depend on
 * which host was last tried. At startup, loadSo chooses between a downloaded copy of
 * libcocos2dcpp.so, checked against the digest in MD5check, and the bundled library; deleteSoFile
 * removes both downloaded copies.
 */
package name.wwd.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.velverel.initerzhan.bean.VelverelGameversion;
import com.velverel.initerzhan.bean.VelverelServer;
import com.velverel.initerzhan.bean.RechargeBean;
import com.velverel.initerzhan.bean.UserAccout;
import com.velverel.initerzhan.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.wwd.update.ImageInfo;

public class CommonUtil {
	public static final boolean isDug = false;// 默认不是调试模式
	public static boolean isTestWeb = false;
	public static UserInfo myuserInfo = null;
	/**账号登陆ID标识 */
	public static final int LOGINTAG=0;
	/**
	 * The request tags LOGINTAG through MODIFYTAG are the position values that DoPosLoginTask
	 * switches on to pick an endpoint, so they must stay distinct.
	 */
	public static final int SIGNUPTAG = 1;
	public static final int SMSTAG = 2;
	public static final int BINDTAG = 3; 
	public static final int UPDATETAG = 4;
	public static final int BackpasswordTag = 5;// 找回密码接口
	public static final int LOOKUPTAG = 6;// 账号查询接口
	public static final int MODIFYTAG = 7;// 修改密码接口
	public static boolean quikLogin = true;//默认快速登陆
	public static boolean isOpen = true;
	/**
	 * loadSo compares vision and netVision and only considers a downloaded library when netVision
	 * is at least vision, so with the defaults 0 and 11 the bundled library loads.
	 */
	public static int vision = 11;
	public static int netVision = 0;
	public static boolean isMain = false;
	public static boolean isFirst = true;
	public  static String myDiviceID = null ;
	public  static String myIMSI = null ;
	/**
	 * Fields are separated by plus signs: field 0 is the expected MD5 hex digest checked by
	 * matchesMD5, and field 1 must equal "1" for loadSo to consider a downloaded library.
	 */
	public static String MD5check ="a298c92c30a77cbcb0c0e6bd6b8aa742+1+0+http://cdn.example/libcocos2dcpp.so";
	public static String soMD5Url = "http://203.0.113.11/sourl.txt";
	public static String soUrl = "http://203.0.113.11/libcocos2dcpp.so";//获取so文件的URL
	/**
	 * Path of the downloaded library copy; loadSo and deleteSoFile build a File from it, so it
	 * must be set before they reach that step, because new File(null) throws NullPointerException.
	 */
	public static String nativeSo = null;
	public static List<UserAccout> userList = null;
	//登陆服务器
	public static String BaseUrl="http://203.0.113.10:2013";
	/**
	 * These are built once from BaseUrl when the class loads, so changing BaseUrl later does not
	 * update them; DoPosLoginTask overwrites them for each host it tries.
	 */
	public static String LOGIN=BaseUrl+"/udc/login";
	public static String SIGNUP=BaseUrl+"/udc/signup";
	public static String SMS=BaseUrl+"/udc/sms";
	public static String BIND=BaseUrl+"/udc/bind";
	public static String UPDATE=BaseUrl+"/udc/update";
	public static String LOOKUP=BaseUrl+"/udc/lookup";
	public static String Backpassword=BaseUrl+"/udc/backpassword";
	public static String MODIFY=BaseUrl+"/udc/modify";
	
	public static String serverbaseurl="203.0.113.12:81";
	
	public static ArrayList<RechargeBean> rechargeBean = null ;
	
	public static String appInfos = "";
	public static String contentString = "";
	public static String contentyinglianString = "";
	public static String userId="";// 用户id
	public static String channelId ="2" ;
	public static String serverId = "";
	public static String  myserverId = null ;
	public static String[] names = {"二战前线", "红警二战","二战指挥官", "dafsd", "33df","req","211","sa","ds","战队兄弟连"};
	public static ArrayList<VelverelServer> serverList = new ArrayList<VelverelServer>();
	
	
	public static String[] serviceNames = null;
	public static String[] serviceHuodongs = null;
	public static String[] serviceluntan = null;
	public static ArrayList<ImageInfo> data = null;
	public static boolean deffer =false;
	public static boolean isDowning = false;//查看是否正在下载
	
	public static String luntanUrl = "http://site.example";
	public static String huodongUrl = "http://203.0.113.11/activity-1745/htmls/notice-2015-01-27.html";
	public static VelverelGameversion mtitaGameversion = null;
	public static VelverelServer velverelServer = null;
	public static String[] UdcUrls = {"203.0.113.10:2013","203.0.113.10:2013","203.0.113.10:2013"};/**用户登陆服务器地址*/
	/**主控地址*/
	public static String[] MastersIndex = {
		"http://gate.site.example:81/Master/client/index",
		"http://203.0.113.12:81/Master/client/index",
		"http://203.0.113.13:8080/Master/client/index",
		"http://gate.site.example:81/Master/client/index"
		};
	
	/**
	 * 外挂检测地址
	 */
	public static String[] WaiGuaUrls = {
		"http://203.0.113.12/config/waichecker",
		"http://gate.site.example/waichecker",
		"http://203.0.113.13/waichecker",
		"http://203.0.113.12/waichecker"
	};
	public static String[] AllAppUrls = {
		"http://203.0.113.12/config/waichecker",
		"http://gate.site.example/waichecker",
		"http://203.0.113.13/waichecker",
		"http://203.0.113.12/waichecker"
	};
	public static String[] addCheatRecord = {
		"http://203.0.113.12/config/addCheatRecord",
		"http://gate.site.example/config/addCheatRecord",
		"http://203.0.113.13/config/addCheatRecord",
		"http://203.0.113.12/config/addCheatRecord"
	};	
	public static String[] monitor = {
		"http://203.0.113.12/config/monitor",
		"http://gate.site.example/config/monitor",
		"http://203.0.113.13/config/monitor"
	};
	
	/**生成参数：在左侧补零至指定长度
	 * 
	 * @param content 参数
	 * @param length  长度
	 */
	public static String buildCCParam(String content,int length) {
		// Precondition: length minus content.length() must be between 0 and 10, otherwise
		// substring throws StringIndexOutOfBoundsException. Example: content "42" with length 5
		// gives addLen 3 and returns "00042".
		int len = content.length();
		int addLen = length - len;
		String addZero = "0000000000".substring(0, addLen);
		return addZero + content;
	}

	public static VelverelGameversion  getVelverelGameversion(Context context){
		VelverelGameversion velverelGameversion=new VelverelGameversion();
		// Fields missing from the "initerzhan" preferences come back as versionCode 0 and an empty
		// package name.
		SharedPreferences sp=context.getSharedPreferences("initerzhan",Context.MODE_PRIVATE);
		velverelGameversion.setVersionCode(sp.getInt("versionCode", 0));
		velverelGameversion.setPackageName(sp.getString("packageName", ""));
		
		
		return velverelGameversion;
	}
	
	public static void setVelverelGameversion(Context context,VelverelGameversion mVelverelGameversion){
	}
	

	public static long getLastgame(Context context,String pagename){
		// Each package name gets its own preferences file; the result is 0 when setLastgame has
		// never run for that name.
		SharedPreferences sp=context.getSharedPreferences(pagename,Context.MODE_PRIVATE);
		
		return sp.getLong("time", 0);
	}
	
	public static void  setLastgame(Context context,String pagename){
		SharedPreferences sp=context.getSharedPreferences(pagename,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("pagename", pagename);
		// The time is stored in milliseconds, and commit writes synchronously, so it is on disk
		// before the method returns.
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
		
		
	}
	
	public static boolean hasInitApk(Context context,VelverelGameversion mVelverelGameversion){
		boolean isInstall=false;
		// Scans every installed package and stops at the first exact name match; the result is
		// false when none matches, including when the stored package name is null.
		List<PackageInfo> pkgInfos=context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : pkgInfos) {
			if(packageInfo.packageName.equals(mVelverelGameversion.getPackageName())){
				isInstall=true;
				break;
			}		
		}
		return isInstall;
	}	
	
	
	public static HashMap<String,String>  hasInitApkHashMap(Context context ){
		HashMap<String,String> installedPackages = new HashMap<String,String>();
		List<PackageInfo> pkgInfos=context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : pkgInfos) {
			// Compares every installed package with every channel package name in
			// JsontrUtil.dataserverList, so the cost is packages times channels. Key and value are
			// both the package name, and repeated matches collapse into one entry.
			for(int i=0;i<JsontrUtil.dataserverList.size();i++){
				for(int j=0;j<JsontrUtil.dataserverList.get(i).getChannellist().size();j++){
					if (packageInfo.packageName.equals(JsontrUtil.dataserverList.get(i).getChannellist().get(j).getChannlePackageName())) {
						installedPackages.put(packageInfo.packageName, packageInfo.packageName);
					}
				}
			}
			
		}
		return installedPackages;
	}	
	

	public static void deleteApk(Context context ,VelverelGameversion mVelverelGameversion){
	   Uri packageURI = Uri.parse("package:"+mVelverelGameversion.getPackageName());
	   // ACTION_DELETE on a package: URI opens the system uninstall prompt, which the user must
	   // confirm, so the package is still installed when this method returns.
	   Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
	   // FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is not an Activity.
	   uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   context.startActivity(uninstallIntent);
	}
	public static void deleteApk(Context context ,String packagename){
		   Uri packageURI = Uri.parse("package:"+packagename);
		   Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
		   uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   context.startActivity(uninstallIntent);
		}
	

	public static Bitmap  getImageFromAssetsFile(Context context,String fileName){
		// Returns null when the asset can't be opened or BitmapFactory can't decode it; the
		// IOException is only printed.
		Bitmap image = null;
		AssetManager am=context.getResources().getAssets();
		try {
		    InputStream inputStream= am.open(fileName);
		    image = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();		  		
		}catch (IOException e) {
		      e.printStackTrace();
		}
		return image;
	}
	
	public static String getpayname(Context context){
		String payName = " 元";
	    try {
	      // Checks this app's own package name. The ifs run in order without else, so when several
	      // substrings match, the last one wins; a name matching none keeps the default " 元".
	      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	      String packageNames = info.packageName;
	      if(packageNames.contains("anzhi")){
	        payName =" 安智币";
	      }
	      if(packageNames.contains("pay91")){
	        payName = " 个91豆";
	      }
	      if(packageNames.contains("jingli")){
	        payName = " 个A币";
	      }
	      if(packageNames.contains("gfan")){
	        payName ="0 机锋券";
	      }
	      if(packageNames.contains("dangle")){
	        payName = " 个乐豆";
	      }
	      if(packageNames.contains("ww2.mi")){
	        payName = " 个米币";
	      }
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	      e.printStackTrace();
	    }
		return payName;
	}
	public static void loadSo(){		
		// 是否使用下载更新的so文件
		if("1".equals(MD5check.split("[+]")[1])&&netVision>=vision){
			File nativeFile = new File(nativeSo);
			File externalFile	 = new File(Environment.getExternalStorageDirectory()+File.separator+"libcocos2dcpp.so");
			if(nativeFile.exists() && matchesMD5(nativeFile)){
				try {
					System.load(nativeFile.getAbsolutePath());
				} catch (UnsatisfiedLinkError e) {
					if(externalFile.exists() && matchesMD5(externalFile)){
						try {
							System.load(externalFile.getAbsolutePath());
						} catch (UnsatisfiedLinkError e1) {
							System.loadLibrary("cocos2dcpp");
						}
					}else{
						System.loadLibrary("cocos2dcpp");
					}					
				}
			}else if (externalFile.exists() && matchesMD5(externalFile)) {
				try {
					System.load(externalFile.getAbsolutePath());
				} catch (UnsatisfiedLinkError e) {
					System.loadLibrary("cocos2dcpp");
				}
			}else{
				System.loadLibrary("cocos2dcpp");
			}		
		}else{
			System.loadLibrary("cocos2dcpp");
		}
	}
	private static boolean matchesMD5(File file){
		// Reads the file in 8 KB chunks and formats each digest byte as two lowercase hex digits.
		// The result is compared, ignoring case, with the trimmed field 0 of MD5check.
		String expected = MD5check.split("[+]")[0];
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public static void deleteSoFile(){
		// Deletes both downloaded copies that loadSo may load and ignores the delete results;
		// nativeSo must already be set.
		File nativeFile = new File(nativeSo);
		File externalFile	 = new File(Environment.getExternalStorageDirectory()+File.separator+"libcocos2dcpp.so");
		Log.e("filefile", "file:"+nativeSo);
		nativeFile.delete();
		externalFile.delete();
	}
}
