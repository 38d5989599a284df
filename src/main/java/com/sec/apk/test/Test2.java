/*
 * Manual test driver whose main only calls testIt, which hashes two fixed APK paths with
 * ApkHash.calApkHash and prints each icon path, each hash array and their cosine similarity.
 * printAssetObjectHashes prints lengths and 128-bit hashes of objects in one asset entry of a
 * fixed archive. doIt groups every APK under a fixed folder by cosine similarity above 0.85 and
 * writes the groups, all pairwise scores and the raw hashes to a text file. These drivers share no
 * state; each one reads only its own fixed paths.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.common.IconPath;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

public class Test2 {

	/**
	 * Only testIt runs; the other public drivers are called from nowhere in this class.
	 */
	public static void main(String[] args) throws ParserConfigurationException, IOException {

		testIt();

	}
	
	
	public static void printAssetObjectHashes() throws
			IOException, ParserConfigurationException {

		String apkFile = "/Users/sampleuser/Downloads/apk/unity3d/fd4083b2491c71f4fb8688dee9915acc";
		ZipFile zip = new ZipFile(apkFile);
		ZipEntry entry = zip
				.getEntry("assets/bin/Data/1d43d55afc0a92e43b230c5f71e4463f");
		AssetFile assetFile = new AssetFile(zip, entry);
		assetFile.load();

		List<ObjectPath> paths = assetFile.getPaths();
		// One stream serves all object paths in list order, so each hash128 call starts where the
		// previous one left the stream; paths of length zero are skipped without a call.
		InputStream in = assetFile.getInputStream();
		for (ObjectPath path : paths) {
			if (path.getLength() != 0) {
				System.out.println(path.getLength());
				System.out.println(ApkHash.hashToString(Md5Hash.hash128(in, path.getLength())));
			}
		}
		in.close();
		zip.close();
	}
	

	/**
	 * An exception from either hash or icon lookup is printed and ends the test before the
	 * similarity line.
	 */
	public static void testIt() throws UnsupportedEncodingException {
		String apk1 = "/Users/sampleuser/Downloads/apk/时空猎人ol刷金币完美辅助攻略_6.0_2.00M_370cbb5cd2071a89cda42c5bf6f8326f.apk";
		String apk2 = "/Users/sampleuser/Downloads/apk/1.apk";
		try {
			int[] hash1 = ApkHash.calApkHash(apk1);
			System.out.println(IconPath.getIconPath(apk1));
			System.out.println("#################### apk1 "
					+ Arrays.toString(hash1));
			int[] hash2 = ApkHash.calApkHash(apk2);
			System.out.println(IconPath.getIconPath(apk2));
			System.out.println("#################### apk2 "
					+ Arrays.toString(hash2));
			// Prints the similarity of the two resource hash arrays; the icon paths above are
			// printed only and take no part in it.
			System.out.println(Distance.cosine(hash1, hash2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doIt() {
		System.out.println("start!");
		String apkDirPath = "/Users/sampleuser/Downloads/游戏作弊应用APP样本";
		String outPutFilePath = "/Users/sampleuser/Downloads/ApkHashResult.txt";
		File outPutFile = new File(outPutFilePath);

		Map<String, int[]> apkNameHashMap = new HashMap<String, int[]>();

		try {
			List<File> apkFileList = getAllApkFile(apkDirPath);
			if (apkFileList.size() > 0) {
				for (int i = 0; i < apkFileList.size(); i++) {
					File apkFile = apkFileList.get(i);
					int[] hash = ApkHash.calApkHash(apkFile.getAbsolutePath());
					// Keys are bare file names, so two files with the same name in different
					// subfolders keep only the hash of the later one.
					apkNameHashMap.put(apkFile.getName(), hash);
				}
			}
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(outPutFile));

			Object[] keys = apkNameHashMap.keySet().toArray();
			List<String> allResultList = new ArrayList<String>();

			Set<Object> ignoreSet = new HashSet<Object>();

			int[] tempArray;
			float similarity = 0;
			// A key already absorbed into an earlier group is skipped as a group head, and its
			// pairs with later keys are never scored.
			for (int i = 0; i < keys.length; i++) {
				if (!ignoreSet.contains(keys[i])) {
					writer.write("############################################################\n");
					writer.write(keys[i].toString() + "\n");
					for (int j = i + 1; j < keys.length; j++) {
						if (!ignoreSet.contains(keys[j])) {
							tempArray = apkNameHashMap.get(keys[i]);

							similarity = Distance.cosine(tempArray,
									apkNameHashMap.get(keys[j]));
							allResultList.add(keys[i] + "\t" + keys[j]
									+ "\t\t\t" + similarity);
							// Above 0.85 the later key is written under the current head and
							// excluded from every later comparison. Example: A–B 0.9 and A–C 0.5
							// give the group A with B, then C heads its own group.
							if (similarity > 0.85) {
								writer.write(keys[j].toString() + "\n");
								ignoreSet.add(keys[j]);
							}
						}
					}

					allResultList
							.add("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				}
			}
			writer.write("\n@@==========================================================@@\n");
			for (String r : allResultList) {
				writer.write(r + "\n");
			}
			writer.write("\n@@==========================================================@@\n");
			// The last section lists each file name with its full hash array, in HashMap iteration
			// order.
			Iterator<String> itApkNameHashMap = apkNameHashMap.keySet()
					.iterator();
			String apkName;
			int[] hash;
			while (itApkNameHashMap.hasNext()) {
				apkName = itApkNameHashMap.next();
				hash = apkNameHashMap.get(apkName);
				writer.write(apkName + "\t\t" + Arrays.toString(hash) + "\n");
			}
			writer.close();
			System.out.println("finish!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据路径得到所有的apk文件
	 */
	private static List<File> getAllApkFile(String dirPath) {
		File dir = new File(dirPath);
		// Depth-first walk with an explicit stack. Any name containing ".apk" is collected, not
		// only the suffix. listFiles gives null for a path that is not a readable folder; an
		// unreadable subfolder is skipped.
		Stack<File> dirStack = new Stack<File>();
		List<File> apkPathList = new ArrayList<File>();
		File[] files = dir.listFiles();

		for (File file : files) {
			if (file.isDirectory()) {
				dirStack.push(file);
			} else {
				if (file.getName().contains(".apk")) {
					apkPathList.add(file);
				}
			}
		}

		while (!dirStack.isEmpty()) {
			File tempDir = dirStack.pop();
			File[] tmpFiles = tempDir.listFiles();
			if (tmpFiles == null) {
				continue;
			}
			for (File file : tmpFiles) {
				if (file.isDirectory()) {
					dirStack.push(file);
				} else {
					if (file.getName().contains(".apk")) {
						apkPathList.add(file);
					}
				}
			}
		}

		return apkPathList;
	}

}
