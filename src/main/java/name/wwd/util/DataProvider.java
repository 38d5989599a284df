/*
 * Keeps the remembered login accounts as a singleton in-memory list and persists them as a JSON
 * array in erzhanuserinfo.txt in the app files directory. readUserInfos must run first, because it
 * sets that directory and replaces userInfos. Later add, update and delete calls edit the list and
 * rewrite the whole file. Accounts are matched by their message field.
 */
package name.wwd.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velverel.initerzhan.bean.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {
	public List<UserInfo> userInfos = null;
	/** 账号列表文件所在的应用私有目录，readUserInfos 时取得 */
	private File dir = null;
	
	private static class DataProviderHolder {
		/**
		 * Holder idiom: the instance is created on the first getInstance call, and class
		 * initialization makes that creation thread-safe.
		 */
		static DataProvider instance = new DataProvider();
	}
	private DataProvider (){}
	
	/**静态工厂方法 */	
	public static DataProvider getInstance() {
		return DataProviderHolder.instance;
	}
	
	public boolean saveUserInfos(List<UserInfo> userList){
		// 存储到应用私有目录里面，其他应用不能读取
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {			
			// 遍历user中的数据
			JSONArray jsonArray = new JSONArray();
			// If a put throws, the remaining fields of that object are skipped, but the partial
			// object is still added to the array.
			for (int i = 0; i < userList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", userList.get(i).getId()) ;
					jsonObject.put("message", userList.get(i).getMessage()) ;
					jsonObject.put("isBind", userList.get(i).isBind()) ;
					jsonObject.put("velverelId", userList.get(i).getVelverelId()) ;
					jsonObject.put("cipher", userList.get(i).getCipher()) ;
					jsonObject.put("logTime", userList.get(i).getLogTime()) ; //记录登陆的时间					
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}				
			// dir is set only by readUserInfos, so that method must have run before saving.
			// Nothing is written, and the result is false, when external storage is not mounted.
			String filePath = dir+File.separator+"erzhanuserinfo.txt";
			File file = new File(filePath);
			try {
				FileUtils.writeStringToFile(file, jsonArray.toString());
			} catch (Exception e) {
				// A failed write deletes the file so a partial file is not read back later.
				deletErrorFile();
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	public void readUserInfos(Context context){
		dir = context.getFilesDir();
		List<UserInfo> newList = new ArrayList<UserInfo>();
		List<UserInfo> oldList = new ArrayList<UserInfo>();
		String filePath = dir+File.separator+"erzhanuserinfo.txt";
		File file = new File(filePath);
		try {
			// 读取应用私有目录里面的数据
			String content = FileUtils.readFileToString(file);
			JSONArray jsonArray = new JSONArray(content);
			int listSize =jsonArray.length(); 
			// All entries are parsed, but at most ten accounts are kept.
			if(jsonArray.length()>10)
				listSize = 10;  
			int[] ids =new int[jsonArray.length()] ;
			long[] times =new long[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {			
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					UserInfo userInfo = new UserInfo();
					userInfo.setId(jsonObject.getInt("id"));
					userInfo.setBind(jsonObject.getBoolean("isBind"));
					userInfo.setMessage(jsonObject.getString("message"));
					userInfo.setVelverelId(jsonObject.getString("velverelId"));
					userInfo.setCipher(jsonObject.getString("cipher"));
					userInfo.setLogTime(jsonObject.getLong("logTime"));
					ids[i]= userInfo.getId();
					times[i]= userInfo.getLogTime();
					oldList.add(userInfo);
			}					
			Log.e("test12", "test12---"+oldList.size());
			// JsontrUtil.doChooseSortDown rearranges times and ids together; newList then takes
			// accounts in the resulting order of ids, keeping the first listSize.
			JsontrUtil.doChooseSortDown(times, ids);
			for (int i = 0; i < listSize; i++) {
				addList1(oldList, newList, ids, i);
			}				
		} catch (Exception e) {
			// Any read or parse error, including a missing file, deletes the file and leaves
			// userInfos as an empty list, not null.
			deletErrorFile();
			e.printStackTrace();
		} 
		getInstance().userInfos=newList;
		Log.e("test12", "test12---"+getInstance().userInfos.size());
	}
	
	public void  addList1(List<UserInfo> oldList ,List<UserInfo> newList,int[] ids,int i){
		for (int j = 0; j < oldList.size(); j++) {
			// Takes the first account with this id, so with duplicate ids the same account is
			// added more than once.
			if(ids[i]==oldList.get(j).getId()){
				newList.add(oldList.get(j));
				break;
			}
		}
	}
	
	
	// 判断是否在现有的UserList中
	public boolean inUserList(UserInfo userInfo) {
		boolean isIn = false;
		// userInfos must be non-null, so readUserInfos must have run first.
		for (int i = 0; i < getInstance().userInfos.size(); i++) {
			if (userInfo.getMessage().equals(
					getInstance().userInfos.get(i).getMessage())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	// 将用户信息添加到userList中
	public void addUserList(UserInfo userInfo){
		// An existing account is removed and re-added at the end with the new data; either way the
		// whole list is saved.
		if(inUserList(userInfo)){
			updateUserList(userInfo); //将用户信息添加至userList末尾
		}else{
			getInstance().userInfos.add(userInfo);
		}
		saveUserInfos(getInstance().userInfos);
	}
	
	
	/**  删除用户信息*/
	public void deleteUserList(UserInfo userInfo) {		
		for (Iterator<UserInfo> iterator = getInstance().userInfos.iterator(); iterator
				.hasNext();) {
			UserInfo user = iterator.next();
			if (user.getMessage().equals(userInfo.getMessage())) {
				// Iterator.remove avoids ConcurrentModificationException and drops every entry
				// with the same message.
				iterator.remove();
			}
		}
		saveUserInfos(getInstance().userInfos);
	}
	/** 将原有的删除 ，将新添加的更新*/
	public void updateUserList(UserInfo userInfo){
		deleteUserList(userInfo);//先将原来userList中的用户清除
		getInstance().userInfos.add(userInfo);//将用户信息添加至userList末尾
	}
	public void deletErrorFile(){
		new File(dir, "erzhanuserinfo.txt").delete();
	}
	
}
