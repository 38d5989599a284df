/*
 * Plain data record for one row of a server list, with public fields set once by the constructor
 * and read directly by callers.
 */
package name.wwd.update;

/**
 * 服务器列表中显示的一项：服务器名（imageMsg）、最近登录标记、状态编号、序号。
 */
public class ImageInfo {
	public String imageMsg;// 显示的服务器名
	public String zuijindenglu;// 最近登录
	public int statusId;// 服务器状态
	public int index;// 渠道或服务器序号

	public ImageInfo(String serverName, String zuijindenglu, int serverStatusId, int index) {
		this.imageMsg = serverName;
		this.zuijindenglu = zuijindenglu;
		this.statusId = serverStatusId;
		this.index = index;
	}
}
