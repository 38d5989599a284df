/*
 * Extracts an app icon from an APK file and writes it to a given path. One route takes candidate
 * paths from IconPath and copies the first one. The other reads the binary manifest's icon
 * attribute, masks it to an index, looks up an entry name in resources.arsc and searches density
 * folders for a matching PNG. Both open the APK as a JarFile and stream the chosen entry into the
 * target file.
 */
package com.misarel.av.util;

import com.sec.util.common.IconPath;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pxb.android.arsc.ArscParser;
import pxb.android.arsc.Pkg;
import pxb.android.arsc.Type;
import pxb.android.axml.Axml;
import pxb.android.axml.AxmlParser;
import pxb.android.axml.AxmlReader;


public class ReadIcon {

	static final int BUFFER_SIZE = 4096;
	
	/**
	 * 通过读manifest获取图标路径
	 * */
	public static boolean getIconFromApk2Path2(String apkpath, String iconpath,
			String manifestPath) {
		try {
			// IconPath supplies candidate entry paths; write_icon copies only the first of them.
			List<String> iconPathList=IconPath.getIconPath(apkpath);
			
			JarFile jar=new JarFile(apkpath);
			boolean ret=write_icon(jar, iconPathList, iconpath);
			jar.close();
			if(ret==true){
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only when an icon file was written; exceptions from opening the APK or reading
	 * the manifest propagate to the caller.
	 */
	public static boolean getIconFromApk2Path(String apkpath, String iconpath) throws Exception
	{
		int index = 0;
		boolean retFlag = false;
		JarFile jar = new JarFile(apkpath);
		JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
		if (entry != null) {
			InputStream in = jar.getInputStream(entry);
			if (in != null) {
				byte[] xmlInByte = InputStreamToByte(in);
				// Keeps the low 16 bits of the attribute value as the spec index, so 0x00010005
				// becomes 5.
				index = readAxml(xmlInByte)&0xffff;
				in.close();
				LogS.d("MyTag", "readAxml index = " + index);
				
				JarEntry arscEntry = jar.getJarEntry("resources.arsc");
				if(arscEntry!=null)
				{
					// 资源表过大时跳过解析，避免占用过多内存
					if(arscEntry.getSize()>2000000)
					{
						LogS.d("MyTag", "JarEntry is too big, skiped phash. "+arscEntry.getSize());
					}
					else
					{
						
						InputStream arscIn = jar.getInputStream(arscEntry);
						if(arscIn!=null)
						{
							byte[] arscInByte=InputStreamToByte(arscIn);
							// A null name, from a failed or out-of-range lookup, skips writing and
							// leaves the result false.
							String iconName=readarsc(arscInByte,index);
							arscIn.close();
							LogS.d("MyTag", "readarsc iconName = " + iconName);
							
							if(iconName!=null)
							{
								boolean ret = write_icon(jar, iconName,iconpath);
								if(ret==true){
									retFlag = true;
								}
							}
						}
						
					}
					
				}
				
			}

		}
		jar.close();
		return retFlag;
	}
	
	/**
     * 读取输入流的全部内容
     */
    private static byte[] InputStreamToByte(InputStream is) throws IOException {
        // Reads in 4096-byte chunks until the end of the stream; the input is left open for the
        // caller to close.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = is.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        data = null;
        byte[] imgdata = outStream.toByteArray();
        outStream.close();
        return imgdata;
    }

	/**
	 * Returns the value of the first attribute named "icon" on any start tag, in document order,
	 * or 0 when the end of the file comes without one.
	 */
	public static int readAxml(byte[] androidManifestData) throws IOException {

		int iconIndex=0;
		AxmlReader axmlReader = new AxmlReader(androidManifestData);
		Axml axml=new Axml();
		axmlReader.accept(axml);
		
		AxmlParser parser=new AxmlParser(androidManifestData);
		// The loop ends only through one of the two returns; any other event type just moves on to
		// the next event.
		for(;;){
			int eventType=parser.next();
			switch(eventType){
			case AxmlParser.START_TAG: // 标签开始
				for(int i=0;i<parser.getAttrCount();i++){
					if(parser.getAttrName(i).equals("icon")){
						iconIndex=(Integer) parser.getAttrValue(i);
						return iconIndex;
					}
				}
				break;
			case AxmlParser.END_FILE: // 文件结束
				return iconIndex;
			}
		}
	}

	/**
	 * Takes the first package, the type at position 2 of its list and the spec at the given index.
	 * Any exception, such as an index past the array, gives null instead.
	 */
	public static String readarsc(byte[] arscData, int index) throws IOException {
		String ret=null;

		try{
			ArscParser parser=new ArscParser(arscData);
			List<Pkg> pkgs=parser.parse();
			Pkg pkg=pkgs.get(0);
			// 按资源索引取得图标条目名
			Type type=pkg.types.get(2);
			ret=type.specs[index].name;
		}catch(Exception e){
			ret=null;
		}
		return ret;
	}
	
	/**
	 * write icon file
	 * */
	public static boolean write_icon(JarFile jar, List<String> icon_name_list,String iconpath){
		// A null list means there is no icon path to copy, so nothing is written.
		if (icon_name_list == null) {
			return false;
		}
		
		String icon_path=icon_name_list.get(0);
		
		JarEntry icon_ent=jar.getJarEntry(icon_path);
		InputStream in_icon=null;
		try {
			LogS.d("MyTag", "Try to get " + icon_path);
			// A missing entry leaves icon_ent null, and getInputStream then throws; the exception
			// is logged and leads to the false return below.
			in_icon = jar.getInputStream(icon_ent);
		} catch (Exception e) {
			LogS.d("MyTag", "Try to get failed! " + e.getMessage());
		}
		if(in_icon==null){
			return false;
		}else{
			try (InputStream in=in_icon) {
				byte[] icon_by=InputStreamToByte(in);
				// Overwrites any existing file at iconpath; the try-with-resources blocks close
				// both streams.
				try (FileOutputStream fos=new FileOutputStream(iconpath)) {
					fos.write(icon_by);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
	}
	
	
	public static boolean write_icon(JarFile jar, String icon_name,String iconpath){
		
		// Folders are tried in the order mdpi, hdpi, ldpi, plain drawable, xhdpi. Each fallback
		// runs only when the previous getInputStream throws, which a null entry from getJarEntry
		// causes.
		String icon_path="res/drawable-mdpi/"+icon_name+".png";
		JarEntry icon_ent=jar.getJarEntry(icon_path);
		InputStream in_icon=null;
		try {
			LogS.d("MyTag", "Try to get " + icon_path);
			in_icon = jar.getInputStream(icon_ent);
		} catch (Exception e) {
			icon_path="res/drawable-hdpi/"+icon_name+".png";
			LogS.d("MyTag", "Try to get " + icon_path);
			icon_ent=jar.getJarEntry(icon_path);
			try{
				in_icon = jar.getInputStream(icon_ent);
			}catch(Exception e1){
				icon_path="res/drawable-ldpi/"+icon_name+".png";
				LogS.d("MyTag", "Try to get " + icon_path);
				icon_ent=jar.getJarEntry(icon_path);
				try{
					in_icon = jar.getInputStream(icon_ent);
				}catch(Exception e2){
					icon_path="res/drawable/"+icon_name+".png";
					LogS.d("MyTag", "Try to get " + icon_path);
					icon_ent=jar.getJarEntry(icon_path);
					try{
						in_icon = jar.getInputStream(icon_ent);
					}catch(Exception e3){
						icon_path="res/drawable-xhdpi/"+icon_name+".png";
						LogS.d("MyTag", "Try to get " + icon_path);
						icon_ent=jar.getJarEntry(icon_path);
						try{
							in_icon = jar.getInputStream(icon_ent);
						}catch (Exception e4){
							LogS.d("MyTag", "Try to get failed! " + e4.getMessage());
						}
					}
				}
			}
		}

		// Null here means all five folders failed.
		if(in_icon==null){
			return false;
		}else{
			try (InputStream in=in_icon) {
				byte[] icon_by=InputStreamToByte(in);
				try (FileOutputStream fos=new FileOutputStream(iconpath)) {
					fos.write(icon_by);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
	}

}
