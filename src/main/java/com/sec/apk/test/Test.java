/*
 * Command-line tool that either compares two APKs, prints one APK's resource hash, prints an app
 * icon's perceptual hash, or grows a JSON library of app fingerprints keyed by package name. The
 * chosen option is read from the first argument. The update pass first merges the JSON file
 * "pk2svd" from the working directory into the shared static pk2svdMap through readBufferFromFile
 * and getMap. It then walks a sample folder and sends each APK through updateJson, which appends
 * to a package's JSONArray or creates one with addNewPackage. Finally writePk2svdMapToFile writes
 * the whole map to OUTPUT_PK2SVD. Any option other than -s, -a and -e, and also -p when its
 * calculation throws, ends up in the update pass.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;
import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;
import com.sinaapp.msdxblog.apkUtil.utils.ApkUtil;
import com.sinaapp.msdxblog.apkUtil.utils.IconUtil;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test {

	private static GraphicsEnvironment environment;
	/**
	 * Package name to a JSONArray of per-APK entries (apk_md5, apk_name, simhash_res_new,
	 * simhash_icon); loaded by getMap, extended by updateJson and addNewPackage, and serialized at
	 * the end of main.
	 */
	private static Map<String, Object> pk2svdMap = new HashMap<String, Object>();
	/**
	 * File names from list() are appended to this path directly, so it must end with a path
	 * separator.
	 */
	private static String SAMPLE_APK_PATH = ".\\待添加\\";
	/**
	 * Set only by -u; every other path into the update pass writes to this value unchanged.
	 */
	private static String OUTPUT_PK2SVD = "";
	/**
	 * Counts entries added in this run, both to existing packages and as new packages, for the
	 * final message.
	 */
	private static int addAppCount = 0;

	public static void main(String[] args) {

		if (args.length == 0) {
			System.out
					.print("用法：	java -jar FJSTool.jar [ -option ] [ args... ] \n\n其中选项包括： \n\n"
							+ "	-u [ foldername ] [ pk2svdName ] : 更新外挂库，将foldername文件夹内的APK                                           添加到pk2svdName中  \n"
							+ "	-s [APK1] [APK2] : 计算APK1和APK2两个文件的相似度   \n"
							+ "	-a [APK1] : 计算单个APK的simhash值  \n"
							+ "	-p [APK1] : 计算单个APK的phash");
			return;
		}

		// -u only records the folder and output file and needs args[1] and args[2]; it has no
		// return, so control continues to the shared update pass below.
		if (args[0].equals("-u")) {

			SAMPLE_APK_PATH = args[1];
			OUTPUT_PK2SVD = args[2];

		}

		if (args[0].equals("-s")) {
			// 计算两个APK的相似度
			try {
				System.out.println(getDistanceCosine(args[1], args[2]));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return;
		} else if (args[0].equals("-a")) {
			// 计算单个APK的哈希
			try {
				System.out.println(Arrays.toString(ApkHash.calApkHash(args[1])));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return;
		} else if (args[0].equals("-e")) {

			// 图标提取
			try {

				ApkUtil apkUtil;
				apkUtil = new ApkUtil();
				ApkInfo apkInfo = apkUtil.getApkInfo(args[1]);
				// The icon is written to icon.png in the working directory, replacing any earlier
				// one, and that file is what getPhash reads.
				IconUtil.extractFileFromApk(args[1],
						apkInfo.getApplicationIcon(), "icon.png");
				System.out.println("图标提取完毕");

				System.out.println(getPhash("icon.png"));
			} catch (Exception e) {

				System.out.println("图标提取失败");
				e.printStackTrace();
			}

			return;

		}

		else if (args[0].equals("-p")) {
			System.out.println("正在计算Phash...");

			try {

				ApkUtil apkUtil;
				apkUtil = new ApkUtil();
				ApkInfo apkInfo = apkUtil.getApkInfo(args[1]);
				// Every -p run writes to the same 1.png under the 图标 folder, so earlier output is
				// overwritten; the folder is not created here.
				String iconPath = ".//图标//" + 1 + ".png";
				IconUtil.extractFileFromApk(args[1],
						apkInfo.getApplicationIcon(), iconPath);

				// getPhash returns hexadecimal text, so base 16 is used and the value prints in
				// decimal; a "-1" failure result parses to -1.
				BigInteger pHashRes = new BigInteger(
						getPhash(iconPath), 16);
				System.out.println(pHashRes);
				return;

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		File file = new File(SAMPLE_APK_PATH);
		// The existing library is always read from "pk2svd" in the working directory, while the
		// result goes to OUTPUT_PK2SVD, so the two only match when -u names that same file.
		getMap(readBufferFromFile("pk2svd"));
		String[] fileNameList = file.list();
		for (int i = 0; i < fileNameList.length; i++) {
			// The MD5 comes from the file name, not the file contents, and is the key used to
			// detect an APK already in the library.
			String md5 = getApkFileMd5(fileNameList[i]);
			try {
				ApkUtil apkUtil;
				apkUtil = new ApkUtil();
				ApkInfo apkInfo = apkUtil.getApkInfo(SAMPLE_APK_PATH
						+ fileNameList[i]);

				updateJson(md5, apkInfo, SAMPLE_APK_PATH + fileNameList[i]);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		System.out.println("外挂库更新完成" + "，新添加应用 " + addAppCount + "个");
		writePk2svdMapToFile();

	}

	/**
	 * Runs the external lib/run program on the image with stderr merged into stdout, collects
	 * every output line as UTF-8, and returns the second line as the hash text. An I/O failure
	 * yields "-1". Output with fewer than two lines makes list.get(1) throw
	 * IndexOutOfBoundsException, which reaches the caller.
	 */
	private static String getPhash(String path) {

		try {
			List<String> list = new ArrayList<String>();
			ProcessBuilder builder = new ProcessBuilder();
			builder.redirectErrorStream(true);
			InputStream is = builder.command("lib/run", path).start()
					.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf8"));
			String line;
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
			br.close();
			return list.get(1);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return "-1";

	}

	// 写JSONObject对象到文件
	private static void writePk2svdMapToFile() {

		// The map values are the JSONArray objects themselves, so each package serializes as an
		// array of entry objects inside one top-level object.
		JSONObject pk2svdJson = new JSONObject(pk2svdMap);

		try {
			FileWriter fw = new FileWriter(OUTPUT_PK2SVD);
			PrintWriter pw = new PrintWriter(fw);
			pw.print(pk2svdJson);
			fw.flush();
			fw.close();
			pw.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	// 更新标准库JSON
	private static void updateJson(String md5, ApkInfo apkInfo, String filePath)
			throws Exception {
		// A package already in the library gets a new entry only when its array holds no entry
		// with the same apk_md5, so rerunning over the same folder adds nothing.
		if (pk2svdMap.containsKey(apkInfo.getPackageName())) {

			JSONArray array = (JSONArray) pk2svdMap.get(apkInfo
					.getPackageName());

			Set<String> md5Set = new HashSet<String>();

			for (int i = 0; i < array.length(); i++) {
				try {
					md5Set.add(((JSONObject) array.get(i)).getString("apk_md5"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (!md5Set.contains(md5)) {

				// 计算图标的phash
				String iconPath = ".//图标//" + md5 + ".png";
				IconUtil.extractFileFromApk(filePath,
						apkInfo.getApplicationIcon(), iconPath);
				BigInteger pHashRes = new BigInteger(getPhash(iconPath), 16);

				// Both hashes are computed before anything is put in the array, so an exception
				// from either leaves the library unchanged for this APK.
				int[] hash1 = ApkHash.calApkHash(filePath);

				Map<String, String> map = new HashMap<String, String>();
				map.put("apk_md5", md5);
				map.put("apk_name", apkInfo.getApplicationLable());
				map.put("simhash_res_new", Arrays.toString(hash1));
				map.put("simhash_icon", pHashRes + "");

				// The map is put as a JSONObject, so the cast above also works for entries added
				// earlier in the same run.
				array.put(new JSONObject(map));
				addAppCount++;

			}

		} else {

			/*-----------向包名列表添加新的包名对应的JSONArray---------*/
			addNewPackage(md5, apkInfo, filePath);
			addAppCount++;
		}

	}

	// 向包名列表添加新的包名对应的JSONArray
	private static void addNewPackage(String md5, ApkInfo apkInfo,
			String filePath) throws Exception {
		JSONArray array = new JSONArray();

		// 计算图标的phash
		String iconPath = ".//图标//" + md5 + ".png";
		IconUtil.extractFileFromApk(filePath, apkInfo.getApplicationIcon(),
				iconPath);
		BigInteger pHashRes = new BigInteger(getPhash(iconPath), 16);

		int[] hash1 = ApkHash.calApkHash(filePath);

		Map<String, String> map = new HashMap<String, String>();
		map.put("apk_md5", md5);
		map.put("apk_name", apkInfo.getApplicationLable());
		map.put("simhash_res_new", Arrays.toString(hash1));
		map.put("simhash_icon", pHashRes + "");

		array.put(new JSONObject(map));
		pk2svdMap.put(apkInfo.getPackageName(), array);

	}

	// 截取文件名的md5值
	private static String getApkFileMd5(String fileName) {
		// Example: "game_1.0_abc123.apk" splits on "_" into three parts; the last, "abc123.apk",
		// is split on ".apk" to give "abc123". split takes a regex, so the dot matches any
		// character, and a name with no "_" uses the whole name.
		String parts[] = fileName.split("_");// 将字符串按照 _ 分割为字符串数组，最后一段为MD5值
		return ((parts[(parts.length - 1)]).split(".apk"))[0];// 由于APK文件名后缀是.apk,因此需要去掉
	}

	/**
	 * Opens one fixed asset entry inside a fixed archive, loads its object paths, and for each
	 * path of nonzero length prints the length and a 128-bit hash. All paths share the one stream
	 * from getInputStream, so each call reads on from where the previous call left the stream.
	 */
	public static void printAssetObjectHashes() throws
			IOException, ParserConfigurationException {

		String apkFile = "/Users/sampleuser/Downloads/apk/unity3d/fd4083b2491c71f4fb8688dee9915acc";
		ZipFile zip = new ZipFile(apkFile);
		ZipEntry entry = zip
				.getEntry("assets/bin/Data/1d43d55afc0a92e43b230c5f71e4463f");
		AssetFile assetFile = new AssetFile(zip, entry);
		assetFile.load();

		List<ObjectPath> paths = assetFile.getPaths();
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

	// 按行读取流内容，每行末尾补上换行符
	private static String convertStreamToString(FileInputStream is)
			throws IOException {
		// Each line gets "\n" appended, so line endings become "\n" and a last line without one
		// gains it; the stream is closed even when reading throws.
		if (is != null) {
			StringBuilder sb = new StringBuilder();

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}

	}

	/**
	 * A missing file gives "", which getMap cannot parse: its JSONException is caught and
	 * pk2svdMap stays empty, so the update starts from an empty library.
	 */
	private static String readBufferFromFile(String file) {
		String data = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(file));
			data = convertStreamToString(fis);
		} catch (FileNotFoundException e) {
			System.out.println("未找到外挂库文件");
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Merges every top-level key into the shared pk2svdMap without clearing it and returns that
	 * same map, or null on a parse error; main ignores the return value.
	 */
	private static Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			Iterator<String> keyIter = jsonObject.keys();
			String key;

			Object value;

			while (keyIter.hasNext()) {

				key = keyIter.next();
				value = jsonObject.get(key);
				pk2svdMap.put(key, value);

			}
			return pk2svdMap;
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Any exception while hashing either APK is printed and 0 is returned, so a failure reads the
	 * same as a similarity of zero.
	 */
	public static float getDistanceCosine(String apk1, String apk2)
			throws UnsupportedEncodingException {
		float similarity = 0;
		try {

			int[] hash1 = ApkHash.calApkHash(apk1);

			int[] hash2 = ApkHash.calApkHash(apk2);
			similarity = Distance.cosine(hash1, hash2);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return similarity;
	}

	/**
	 * Hashes every APK under a fixed folder keyed by file name, so same-named files in different
	 * subfolders keep only the last hash, then writes similarity groups, all pairwise scores and
	 * the raw hashes to one text file.
	 */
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
			// Greedy grouping: each key not yet absorbed starts a group and absorbs later keys
			// scoring above 0.85 with it. Example: A–B 0.9, B–C 0.9, A–C 0.5 puts B under A, skips
			// B as a group head, and C starts its own group. Key order comes from the HashMap, so
			// groups can differ between runs.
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
		// Walks subfolders depth-first with an explicit stack. listFiles gives null for a path
		// that is not a readable folder; an unreadable subfolder is skipped.
		Stack<File> dirStack = new Stack<File>();
		List<File> apkPathList = new ArrayList<File>();
		File[] files = dir.listFiles();

		for (File file : files) {
			if (file.isDirectory()) {
				dirStack.push(file);
			} else {
				// Matches ".apk" anywhere in the name, so "x.apk.bak" is collected as well.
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
