/*
 * Lazily created singleton engine holding a single DexScanner. executeScan with an item runs the
 * scanners in array order and stops at the first that returns 1, and updateVirusFile likewise
 * stops at the first that returns -1. getScanAppList walks external storage for .apk files and
 * parses each one into a PackageInfo. The progress getters return whatever is stored in their
 * fields, and cancelScan only sets a flag.
 */
package com.misarel.av.engine.impl.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import com.misarel.av.engine.IScanEngine;
import com.misarel.av.engine.IScanner;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.AppUtil;
import com.misarel.av.util.Utility;
import com.dalrotia.secdroid.engine.impl.apkscan.DexScanner;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkSignScanEngine implements IScanEngine {
	
	private static ApkSignScanEngine mEngine = null;

	private int mTotalApkCount = 0;

    private int mCurrentApkIdx = 0;
    
    private boolean isCancelled = false;
    
    private IScanner[] mScanners;
    
    private ScanItem mCurrentScanItem = null;
    
    boolean isIniting = false;
    
    private List<ScanItem> mScanItemList = new ArrayList<ScanItem>();
    
    int mode = -1;
    
    public void setMode(int mode) {
		this.mode = mode;
	}

	private boolean isScanning;
    
    /**
     * Scan modes accepted by setMode.
     */
    public final static int MODE_SCAN_SDCARD = 0x000B;
    
    public final static int MODE_SCAN_SYSTEM = 0x000C;
    
    public final static int MODE_SCAN_DIR = 0x00D;
    
    /**
     * Values for Message.what.
     */
    public final static int MSG_BEFOR_SCAN = 0;
    
    public final static int MSG_AFTER_SCAN = 1;
    
    public final static int MSG_SCAN_OVER = 2;
    
    Context context;
    
    /**
     * The context passed on the first call is kept for the engine's lifetime; contexts passed on
     * later calls are ignored.
     */
    public static ApkSignScanEngine getInstance(Context context) {
    	if (mEngine == null) {
			mEngine = new ApkSignScanEngine(context);
		}
    	return mEngine;
    }

    private ApkSignScanEngine(Context context) {
    	this.context = context;
    	mScanners = new IScanner[] { new DexScanner(this.context) };
    }
    
    private void afterScan(String name, String filePath, int state){
        // A state of -1 is rejected along with a null name or path, all with NullPointerException.
        if(name==null || filePath==null || state==-1)
        {
            throw new NullPointerException();
        }
        Message elemMsg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("filePath", filePath);
        bundle.putInt("state", state);
        elemMsg.setData(bundle);
        elemMsg.what = MSG_AFTER_SCAN;
    }
    
    private void afterScan(ScanItem item) {
    	Message elemMsg = new Message();
    	Bundle bundle = new Bundle();
        bundle.putString("name", item.getApkName());
        elemMsg.setData(bundle);
        elemMsg.what = MSG_AFTER_SCAN;
    }
    
    /**
     * One PackageInfo is built per APK found that parses. dataDir holds the file name and publicSourceDir the
     * full path, so "/sdcard/x/a.apk" gives dataDir "a.apk".
     */
    private List<PackageInfo> getScanAppList(Context ctx)
    {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        
        ArrayList<File> apkFiles = getAllApkFile(ctx); 
        int len = apkFiles.size();
        for (int i = 0; i < len; i++) {
        	String fpath = apkFiles.get(i).getPath();   
        	PackageInfo info = AppUtil.getPackageInfoOfApkFile(ctx, fpath);
        	if (info == null) {   // 无法解析的apk
        		continue;
        	}
        	info.applicationInfo.dataDir = apkFiles.get(i).getName();
        	info.applicationInfo.publicSourceDir = apkFiles.get(i).getPath();
        	packages.add(info);
		}

        return packages;
    }
    
    private ArrayList<File> getAllApkFile(Context ctx){
    	// Walks the tree depth first without recursion. The list acts as a stack, so the most
    	// recently found subdirectory is opened next, and deep trees do not grow the call stack.
    	String path = Utility.getExternalStoragePath();
    	File f = new File(path);
    	
    	ArrayList<File> result = new ArrayList<File>();
    	ArrayList<File> dir = new ArrayList<File>();
    	dir.add(f);
    	
		FileFilter dirFilter = new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};
		
		FileFilter apkFileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				String path = pathname.getPath();
				// Matches ignore case, so "Game.APK" is included.
				return path.toLowerCase().endsWith(".apk");
			}
		};
		
		while (dir.size()!=0){
			File folder = dir.remove(dir.size() - 1);
			// listFiles returns null for folders it cannot read, and those folders are skipped.
			File[] dirfile = folder.listFiles(dirFilter);
			if (dirfile != null)
				Collections.addAll(dir, dirfile);
			File[] apkfile = folder.listFiles(apkFileFilter);
			if (apkfile != null) {
				Collections.addAll(result, apkfile);
			}
		}
		return result;
    }
    
    @Override
	public void executeScan(Context context) {}

	@Override
	public int getCurrentScanIndex(Context context) {
		return mCurrentApkIdx;
	}

	@Override
	public ScanItem getCurrentScanItem(Context context) {
		return mCurrentScanItem;
	}

	@Override
	public IScanner[] getScanners() {
		return mScanners;
	}

	@Override
	public int getTotalScanNumber(Context context) {
		return mTotalApkCount;
	}

	@Override
	public void cancelScan(Context context) {
		isCancelled = true;
	}

	@Override
	public int updateVirusFile(Context context) {
        // Scanners update in order, and the first one that returns -1 stops the loop with -1.
        // Otherwise the result is 1, which also holds when the array is empty.
        for (int i=0; i<mScanners.length; i++)
        {
            IScanner scanner = mScanners[i];
            int ret = scanner.update(context);
            if (ret == -1) return -1;
        }
        return 1;
	}

	@Override
	public int executeScan(Context context, ScanItem item) {
		for (int i = 0; i < mScanners.length; i++) {
			IScanner scanner = mScanners[i];
            int result = scanner.scan(context, item);
            // Any value other than 1, such as 0 or -1, moves on to the next scanner. 0 is returned
            // when no scanner reports 1.
            if (result == 1) {
				return 1;
			}
		}
		return 0;
	}
	
    public boolean isIniting() {
        return isIniting;
    }
    
    public boolean isScanning() {
		return this.isScanning;
	}
}
