/*
 * Parses a JSON array of servers into VelverelServer objects, orders them by last-login value with
 * the largest first, and turns them into ImageInfo entries for display. Servers marked filter
 * appear only if one of their channel packages passes CommonUtil.hasInitApk, and if that leaves
 * nothing, every server is listed instead. Results are also written to shared static state
 * (dataserverList, CommonUtil.serverList and the three CommonUtil name arrays), so calls should
 * not overlap.
 */
package name.wwd.util;

import android.content.Context;

import com.velverel.initerzhan.bean.VelverelChannel;
import com.velverel.initerzhan.bean.VelverelGameversion;
import com.velverel.initerzhan.bean.VelverelServer;
import com.velverel.initerzhan.bean.VelverelServerStatus;

import java.util.ArrayList;

import name.wwd.update.ImageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsontrUtil {

	/**
	 * Holds the servers in JSON order; the sorted ids index into it.
	 */
	public static ArrayList<VelverelServer> dataserverList = new ArrayList<VelverelServer>();

	
	// 将服务器列表的json字符转换为java对象
	public static ArrayList<ImageInfo> jsontobean(Context context,String jsonStr) {
		// Both lists are cleared first, so each call replaces the previous result instead of
		// adding to it.
		dataserverList.clear();
		CommonUtil.serverList.clear();
		ArrayList<ImageInfo> data = new ArrayList<ImageInfo>();
		JSONArray arr;
		try {
			arr = new JSONArray(jsonStr);
			long[] lastLoginTimes = new long[arr.length()];
			int[] ids=new int[arr.length()];
			// Sized to the number of servers; slots past the final list length stay null.
			CommonUtil.serviceNames = new String[arr.length()];
			CommonUtil.serviceHuodongs=new String[arr.length()];
			CommonUtil.serviceluntan=new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				VelverelServer mServer = new VelverelServer();
				ArrayList<VelverelChannel> mChannellist = new ArrayList<VelverelChannel>();
				VelverelServerStatus mServerStatus = new VelverelServerStatus();
				mServer.setChannellist(mChannellist);
				mServer.setServerStatus(mServerStatus);
				JSONObject serverJson = (JSONObject) arr.get(i);
				if (serverJson.has("serverName")) {
					mServer.setServerName(serverJson
							.getString("serverName"));
				}

				if (serverJson.has("filter")) {
					mServer.setFilter(serverJson
							.getBoolean("filter"));
				}
				// getJSONObject and getJSONArray throw when the key is missing, which ends
				// parsing; data is still empty at that point, so the catch returns an empty list
				// while dataserverList keeps the servers added so far.
				JSONObject serverStatusJson = serverJson
						.getJSONObject("serverStatus");
				if (serverStatusJson.has("id")) {
					mServerStatus.setId(serverStatusJson.getInt("id"));
				}
				JSONArray channelArray = serverJson
						.getJSONArray("channelVoList");
				for (int j = 0; j < channelArray.length(); j++) {
					JSONObject channelJson = (JSONObject) channelArray.get(j);
					VelverelChannel mChannel = new VelverelChannel();
					mChannel.setChannlePackageName(channelJson
							.getString("channlePackageName"));
					mChannel.setActivtiyURL(channelJson
							.getString("activtiyURL"));
					mChannel.setBbsURL(channelJson.getString("bbsURL"));
					mChannellist.add(mChannel);
				}
				// ids[i] starts as the server's own index, so after sorting it tells which server
				// each time belongs to.
				ids[i]=i;
				lastLoginTimes[i] =  CommonUtil.getLastgame( context,mServer.getServerName());
				// Any positive value from getLastgame marks the server as recently logged in.
				if (lastLoginTimes[i  ]>0) {
					mServer.setZuijindenglu("最近登录");
				}else {
					mServer.setZuijindenglu("");
				}
				dataserverList.add(mServer);
			}
			// Sorts the times ascending and moves each id along with its time.
			doChooseSortUp( lastLoginTimes, ids);
			CommonUtil.serverList.clear();
			for (int i = 0; i < arr.length(); i++) {
				// Reading ids from the end gives descending order. Example: lastLoginTimes {0,5,3} sorts
				// to ids {0,2,1}, which is read as 1, 2, 0.
				VelverelServer myServer = dataserverList.get(ids[arr.length()-1-i]);
				if (myServer.isFilter()) {
					// Filtered servers store the index of their first matching channel in the
					// ImageInfo, while unfiltered ones store the display position i.
					addChooseCHannel(context,myServer,i, data);
				} else {
					notCHannel(myServer,i, data);
				}
			}
			// data is empty only if no server was added, so serverList is empty too and receives
			// each server once in this fallback.
			if (data.size() < 1) {
				for (int i = 0; i < arr.length(); i++) {
					VelverelServer myServer = dataserverList.get(ids[arr.length()-1-i]);
					notCHannel( myServer, i, data);
				}
				
				
				
			}
			// Overwrites the name arrays so that their first data.size() slots follow the display
			// order; the writes notCHannel makes by position i can differ when filtered servers
			// were skipped.
			for (int hh = 0; hh < data.size(); hh++) {

				CommonUtil.serviceNames[hh] = data.get(hh).imageMsg;
				CommonUtil.serviceHuodongs[hh] = data.get(hh).imageMsg;
				CommonUtil.serviceluntan[hh] = data.get(hh).imageMsg;

			}
			return data;
		} catch (JSONException e) {			
			e.printStackTrace();
			
		}
		return data;
	}

	/**
	 * Adds the server once, for the first channel whose package passes hasInitApk; a server with
	 * no passing channel is left out.
	 */
	public static void addChooseCHannel(Context context,VelverelServer myServer,int i, ArrayList<ImageInfo> data) {
		for (int jj = 0; jj < myServer.getChannellist().size(); jj++) {
			VelverelGameversion mititaGameversion = new VelverelGameversion();
			mititaGameversion.setPackageName(myServer.getChannellist()
					.get(jj).getChannlePackageName());
			if (CommonUtil.hasInitApk(context ,mititaGameversion)) {
				CommonUtil.serverList.add(myServer);
				data.add(new ImageInfo(myServer.getServerName(), myServer.getZuijindenglu(), myServer.getServerStatus()
						.getId(), jj));
				break;

			}
		}

	}

	/**
	 * Writes the server name into slot i of each array, so i must be below the length set in
	 * jsontobean.
	 */
	public static void notCHannel(VelverelServer myServer,int i,  ArrayList<ImageInfo> data) {
		CommonUtil.serviceNames[i] = myServer.getServerName();
		CommonUtil.serviceHuodongs[i] = myServer.getServerName();
		CommonUtil.serviceluntan[i] = myServer.getServerName();
		CommonUtil.serverList.add(myServer);
		data.add(new ImageInfo(myServer.getServerName(),myServer.getZuijindenglu(), myServer
				.getServerStatus().getId(), i));

	}

	/**
	 * Selection sort, ascending: each pass finds the smallest remaining time and swaps it, with
	 * its id, into position i. Example: times {5,0,3} with ids {0,1,2} become times {0,3,5} with
	 * ids {1,2,0}. Equal times keep no guaranteed order.
	 */
	public static void doChooseSortUp(long[] times, int[] ids) {
		int len = times.length;
		for (int i = 0; i < len; i++) {
			long temp = times[i];

			int idTemp = ids[i];

			int smallestLocation = i;
			for (int j = i + 1; j < len; j++) {
				if (times[j] < temp) {
					temp = times[j];

					idTemp = ids[j];

					smallestLocation = j;
				}
			}
			times[smallestLocation] = times[i];

			ids[smallestLocation] = ids[i];
			times[i] = temp;

			ids[i] = idTemp;
		}

	}

	/**
	 * Mirror of doChooseSortUp that sorts descending by picking the largest remaining time on each
	 * pass; jsontobean does not call it.
	 */
	public static void doChooseSortDown(long[] times, int[] ids) {
		int len = times.length;
		for (int i = 0; i < len; i++) {
			long temp = times[i];

			int idTemp = ids[i];

			int largestLocation = i;
			for (int j = i + 1; j < len; j++) {
				if (times[j] > temp) {
					temp = times[j];

					idTemp = ids[j];

					largestLocation = j;
				}
			}
			times[largestLocation] = times[i];

			ids[largestLocation] = ids[i];
			times[i] = temp;

			ids[i] = idTemp;
		}

	}

}
