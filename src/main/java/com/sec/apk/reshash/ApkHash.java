/*
 * Computes a similarity fingerprint of an APK's resources. Each zip entry is classified by its
 * path, and its content, its name or both are hashed to BitSets; each hash then adds +1 or -1 per
 * bit position to an int counter array. calApkHash gathers hashes into three sets (XML, resource
 * files, Unity3D objects), so identical content votes only once. calApkHashFromFile does the same
 * over an unpacked directory without that deduplication, and turns positive counters into set
 * bits. The static IS_UNITY3D flag is overwritten at the start of each run and read later by
 * readPattern, so it must be set before any path is classified.
 */
package com.sec.apk.reshash;

import com.sec.util.axml.ARSCDecoder;
import com.sec.util.axml.AXmlResourceParser;
import com.sec.util.axml.ExtDataInput;
import com.sec.util.axml.LEDataInputStream;
import com.sec.util.axml.ResContent;
import com.sec.util.hash.CityHash;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

public class ApkHash {
	//hash码的长度：128或64
	private static int HASH_SIZE = 64;
	//对于文件的处理方式
	private static final int IGNORE = 0;
	private static final int TEXT = 1;
	private static final int BINARY = 2;
	private static final int NAME_ONLY = 3;
	private static final int BINARY_ONLY = 4;
	private static final int UNITY3D_FILE = 5;
	//特为Unity3D游戏引擎的apk
	private static boolean IS_UNITY3D = false;
	//AXmlFile的标识头
	private static final int CHUNK_AXML_FILE = 0x00080003;
	//文本XML文件开头 "<?xm" 按小端读取的值
	private static final int XML_FILE = 0x6d783f3c;
	
	//re for get regular xml file
	private static Pattern xmlFilePattern = Pattern.compile("^.*?\\.xml$");
	/**
	 * Used with find(), so a match anywhere in the path ignores the entry; e.g.
	 * "res/drawable/ic_launcher.png" matches "/ic_". A root-level name such as
	 * "AndroidManifest.xml" has no slash and can never match.
	 */
	private static Pattern noiseWordPattern = Pattern.compile("/(" +
			"abs_" +
			"|common_signin_" +
			"|com_facebook_" +
			"|facebook_" +
			"|vpi_" +
			"|ic_" +
			"|icon_mark" +
			"|icon_nav" +
			"|umeng_" +
			"|sc_" +
			"|xiaoying_" +
			"|yyssdk_" +
			"|ucgamesdk/" +
			"|ads/" +
			"|dianjin_" +
			"|kugou_res/" +
			"|gc_" +
			"|lobi_" +
			"|tab_viewer_" +
			"|tab_library_" +
			"|com\\.tencent_" +
			"|dk_" +
			"|tcl_upay_" +
			")");
	
	//单独保存有关图标的路径
	private static List<String> iconPathList = null;
	
	/**
	 * Returns null when the file is missing or cannot be opened as a zip; otherwise a positive
	 * counter means most hashes voted 1 at that bit.
	 */
	public static int[] calApkHash(String apkFilePath) throws FileNotFoundException, IOException, ParserConfigurationException {
		int[] apkResHashArr = new int[HASH_SIZE];
		File apkFile = new File(apkFilePath);
		if(apkFile.exists()){
			ZipFile zip;
			try {
				zip = new ZipFile(apkFilePath);
			} catch (Exception e) {
				return null;
			}
			// Must be set before readPattern runs in the entry loop, since it decides how assets/
			// paths are classified.
			IS_UNITY3D = zip.getEntry("assets/bin/Data/unity default resources") != null;
			zip.close();
			
			//解析资源索引
			Map<Integer, ResContent> idResContentMap = decodeARSC(apkFilePath);
			//用来保存XML文件的hash值
			Set<BitSet> xmlHashSet = new HashSet<BitSet>();
			//用来保存资源文件的hash值
			Set<BitSet> resHashSet = new HashSet<BitSet>();
			//保存U3D文件的hash值
			Set<BitSet> u3dHashSet = null;
			if(IS_UNITY3D){
				u3dHashSet = new HashSet<BitSet>();
				// The sharedassets files are hashed here up front; readPattern ignores them later
				// for Unity APKs.
				readSplitAssetsFile(apkFilePath,u3dHashSet);
			}
			
			zip = new ZipFile(apkFilePath);
			Enumeration<? extends ZipEntry> entries = zip.entries();  
			while(entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();  
				if(!entry.isDirectory()){
					String filePath = entry.getName();
					if(filePath.contains("AndroidManifest.xml")){
						InputStream in = zip.getInputStream(entry);
						new ExtDataInput(new LEDataInputStream(in)).readInt();
						in.close();
					}
					
					int readPattern = readPattern(filePath);		
					if(readPattern != IGNORE){
						if(readPattern == TEXT){
							InputStream in = zip.getInputStream(entry);
							ExtDataInput edin = new ExtDataInput(new LEDataInputStream(in));
							// The first four bytes, read little-endian, select binary XML, text
							// XML or neither; the parser or raw hash below then reads from the
							// same stream.
							int firstInt = edin.readInt();
							if(firstInt == CHUNK_AXML_FILE){
								List<BitSet> tmpList = null;
								if(idResContentMap != null){
									try{
										// Parse failures are swallowed, leaving this file with
										// only its path hash.
										tmpList = new AXmlResourceParser(in,idResContentMap).parse();
									}catch(Exception e){
										
									}
									if(tmpList != null && tmpList.size() > 0){
										for(BitSet tmpHash : tmpList){
											xmlHashSet.add(tmpHash);
										}
									}
								}else{
									modifyHashArr(apkResHashArr,hashMethod(in));
								}
							}else if(firstInt == XML_FILE){
								// A fresh stream is opened because the header int was already
								// consumed; each line is its own hash, so identical lines across
								// files collapse into one set entry.
								BufferedReader textXmlReader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry)));
					            String line;
					            while ((line = textXmlReader.readLine()) != null) {
					            	xmlHashSet.add(hashMethod(line));
					            }
					            textXmlReader.close();
							}
							in.close();
							// The path hash is added for every TEXT entry, even one whose header
							// matched neither format.
							resHashSet.add(hashMethod(filePath));
						}else if(readPattern == BINARY){
							InputStream in = zip.getInputStream(entry);
							resHashSet.add(hashMethod(in));
							in.close();
							resHashSet.add(hashMethod(filePath));
						}else if(readPattern == NAME_ONLY){
							resHashSet.add(hashMethod(filePath));
						}else if(readPattern == BINARY_ONLY){
							InputStream in = zip.getInputStream(entry);
							resHashSet.add(hashMethod(in));
							in.close();
						}else if(readPattern == UNITY3D_FILE){
							try{
								getU3DHash(new AssetFile(zip, entry),u3dHashSet);
							}catch (Exception e) {
							}
						}
						
					}
				}
			}
			zip.close();
			
			// Voting is plain addition, so the order of sets and of elements within them does not
			// change the result.
			for (BitSet tmpHash : xmlHashSet) {
				modifyHashArr(apkResHashArr,tmpHash);
			}
			for (BitSet tmpHash : resHashSet) {
				modifyHashArr(apkResHashArr,tmpHash);
			}
			
			
			if(IS_UNITY3D && u3dHashSet != null){
				for (BitSet tmpHash : u3dHashSet) {
					modifyHashArr(apkResHashArr,tmpHash);
				}
			}
			
			return apkResHashArr;
		}
		return null;
	}
	
	/**
	 * Emits one hex digit per four bits, highest nibble first, using uppercase A-F; e.g. a nibble
	 * with bits 1 and 3 set sums 2+8=10 and gives 'A'. The length follows size(), the BitSet's
	 * allocated bits.
	 */
	public static String hashToString(BitSet hash){
		StringBuilder hashStr = new StringBuilder();
		int num,index;
		for(int i=(hash.size() / 4) - 1; i >= 0; i--){
			num = 0;
			for(int j = 3; j >=0; j--){
				index = i * 4 + j;
				if(hash.get(index)){
					num += Math.pow(2,j);
				}
			}
			if(num < 10)
			{
				hashStr.append((char)(48 + num));
			}else{
				hashStr.append((char)(65 + num - 10));
			}
			
		}
		return hashStr.toString();
	}
	
	public static boolean isUnity() {
		return IS_UNITY3D;
	}
	
	public static List<String> getIconPath()
	{
		return iconPathList;
	}
	
	private static BitSet hashMethod(String str){
		return Md5Hash.hash128(str);	
	}
	
	private static BitSet hashMethod(InputStream in){
		return Md5Hash.hash128(in);
	}
	
	/**
	 * Walks sharedassets0, 1, ... and stops at the first index that has neither a whole file nor a
	 * split0 part. Split parts are collected in order until the first missing splitN and loaded as
	 * one AssetFile. E.g. sharedassets0.assets plus sharedassets1.assets.split0 and split1 give
	 * two AssetFiles, and a missing index 2 ends the scan.
	 */
	private static void readSplitAssetsFile(String apkFilePath,Set<BitSet> u3dSet) throws IOException {
		ZipFile zip = new ZipFile(apkFilePath);
		
		//U3D可能分多个文件分别打包，目前支持两种格式
		for(int index = 0;;index++){
			boolean findFile = false;
			String sharedAssetsFile = "assets/bin/Data/sharedassets" + index + ".assets";
			ZipEntry entry = zip.getEntry(sharedAssetsFile);
			if(entry == null){
				List<ZipEntry> entryList = new ArrayList<ZipEntry>();
				for(int splitIndex = 0;;splitIndex++){
					String sharedAssetsSplitFile = "assets/bin/Data/sharedassets" + index + ".assets.split" + splitIndex;
					entry = zip.getEntry(sharedAssetsSplitFile);
					if(entry == null){
						break;
					}else{
						findFile = true;
						entryList.add(entry);
					}
				}
				if(findFile){
					try{
						getU3DHash(new AssetFile(zip, entryList), u3dSet);
					}catch (Exception e) {
					}
				}
			}else{
				findFile = true;
				try{
					getU3DHash(new AssetFile(zip, entry), u3dSet);
				}catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			if(!findFile){
				break;
			}
		}
		zip.close();
	}

	/**
	 * Every object path with non-zero length is hashed from the single stream, with its length
	 * passed to the hash; zero-length objects add nothing.
	 */
	private static void getU3DHash(AssetFile assetFile,Set<BitSet> u3dSet) throws IOException {
		assetFile.load();
		InputStream in = assetFile.getInputStream();
		for(ObjectPath path : assetFile.getPaths()){
			if(path.getLength() != 0){
				u3dSet.add(Md5Hash.hash128(in,path.getLength()));
			}
		}
		in.close();
	}

	/**
	 * Expects an unpacked APK directory and walks it depth-first with an explicit stack. TEXT
	 * files are hashed line by line as plain text, names are hashed by file name rather than path,
	 * and UNITY3D_FILE entries add nothing.
	 */
	public static BitSet calApkHashFromFile(String apkFilePath) throws IOException {
		BitSet apkResHash = new BitSet(HASH_SIZE);
		int[] apkResHashArr = new int[HASH_SIZE]; 
		
		File apkFile = new File(apkFilePath);
		if(apkFile.exists()){
			IS_UNITY3D = new File(apkFilePath + "/assets/bin/Data/unity default resources").exists();
			
			Stack<File> dirStack = new Stack<File>();
			dirStack.push(apkFile);
			while(!dirStack.isEmpty()){
				File currentFile = dirStack.pop();
				File[] tmpFiles = currentFile.listFiles();
				// listFiles gives null for a non-directory or on an I/O error; such entries are
				// skipped.
				if(tmpFiles == null){
					continue;
				}
				for(File file : tmpFiles){
					if(file.isDirectory()){
						dirStack.push(file);
					}else{
						String fileName = file.getName();
						// Strips the root so the relative path looks like a zip entry name for
						// readPattern.
						int readPattern = readPattern(file.getAbsolutePath().substring(apkFile.getAbsolutePath().length() + 1));		
						if(readPattern != IGNORE){
							InputStream in = new FileInputStream(file);
							if(readPattern == TEXT){
								String line;
								BufferedReader xmlReader = new BufferedReader(new FileReader(file));
								while((line = xmlReader.readLine()) != null){
									modifyHashArr(apkResHashArr,Md5Hash.hash128(line));
								}
								modifyHashArr(apkResHashArr,Md5Hash.hash128(fileName));
								xmlReader.close();
							}else if(readPattern == BINARY){
								modifyHashArr(apkResHashArr,Md5Hash.hash128(in));
								modifyHashArr(apkResHashArr,Md5Hash.hash128(fileName));
							}else if(readPattern == NAME_ONLY){
								modifyHashArr(apkResHashArr,Md5Hash.hash128(fileName));
							}else if(readPattern == BINARY_ONLY){
								modifyHashArr(apkResHashArr,Md5Hash.hash128(in));
							}	
							in.close();
						}
					}
				}
			}
			
			for(int i = 0; i < apkResHashArr.length; i++){
				System.out.print(apkResHashArr[i] + ",");
			}
			System.out.println();
			// Only strictly positive counters become set bits; e.g. counters [3,-1,0] give the set
			// {0}.
			for(int i = 0; i < apkResHashArr.length; i++){
				if(apkResHashArr[i] > 0){
					apkResHash.set(i);
				}
			}
			return apkResHash;
		}
		return null;
	}
	
	private static Map<Integer, ResContent> decodeARSC(String apkFilePath) throws IOException {
		ZipFile zip = new ZipFile(apkFilePath);
		ZipEntry entry = zip.getEntry("resources.arsc");
		if(entry == null){
			zip.close();
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		Map<Integer, ResContent> idResContent = ARSCDecoder.decode(in);
		zip.close();
		return idResContent;
	}

	/**
	 * Checks are ordered: noise words, the exact root manifest, res/ (xml is TEXT, else BINARY),
	 * assets/, then any other path containing ".lua". Everything else, such as classes.dex, is
	 * IGNORE.
	 */
	private static int readPattern(String filePath) {
		Matcher matcherNoiseWord = noiseWordPattern.matcher(filePath);
		if(matcherNoiseWord.find()){
			return IGNORE;
		}else{
			if(filePath.equals("AndroidManifest.xml")){
				return TEXT;
			}else if(filePath.startsWith("res/")){
				Matcher matcherXml = xmlFilePattern.matcher(filePath);
				if(matcherXml.matches()){
					return TEXT;
				}else{
					return BINARY;
				}
			}else if(filePath.startsWith("assets/")){
				// sharedassets files are skipped here because readSplitAssetsFile already hashed
				// them. Extensionless files under bin/Data are parsed as Unity asset files.
				if(IS_UNITY3D){
					if(filePath.contains(".resS") || 
						filePath.contains("libs/") || 
						filePath.contains("/sharedassets") ||
						filePath.contains("/Managed") ||
						filePath.contains("unity default resources")){
						return IGNORE;
					}else if(filePath.contains("/bin/Data")){
						// A trailing dot-extension means a plain file; e.g.
						// "assets/bin/Data/level0" gives UNITY3D_FILE, "assets/bin/Data/a.bytes"
						// gives BINARY.
						Pattern postfixPattern = Pattern.compile("\\.\\w+$");
						Matcher postfixMatcher = postfixPattern.matcher(filePath);
						if(postfixMatcher.find()){
							return BINARY;
						}else{
							return UNITY3D_FILE;
						}
					}else {
						return BINARY;
					}
				}else{
					return BINARY;
				}
			}else if(filePath.contains(".lua")){
				return NAME_ONLY;
			}
		}
		return IGNORE;
	}
	
	/**
	 * Each bit votes +1 if set and -1 if clear; a null hash is skipped and casts no votes.
	 */
	private static void modifyHashArr(int[] hashArr,BitSet hash){
		if(hash != null){
			BitSet hashTmp = reHash(hash);
			for(int i = 0; i < hashTmp.size(); i++)
			{
				if(hashTmp.get(i)){
					hashArr[i]++;
				}else{
					hashArr[i]--;
				}
			}
		}
	}
	
	/**
	 * With HASH_SIZE 64, the hash is folded to 64 bits by running CityHash over its byte form.
	 */
	private static BitSet reHash(BitSet hash){
		if(HASH_SIZE == 128){
			return hash;
		}else{
			return CityHash.hash64(toByteArray(hash));
		}
	}
	
	/**
	 * Bit 0 lands in the low bit of the last byte. The length comes from length() (highest set bit
	 * + 1), so leading zero bytes are dropped: bits {0,9} give two bytes, 0x02 then 0x01. An empty
	 * set gives an empty array.
	 */
	private static byte[] toByteArray(BitSet bits) {
	    byte[] bytes = new byte[(bits.length()+7)/8];
	    for(int i=0; i < bits.length(); i++) {
	        if(bits.get(i)) {
	            bytes[bytes.length-i/8-1] |= 1<<(i%8);
	        }
	    }
	    return bytes;
	}
}
