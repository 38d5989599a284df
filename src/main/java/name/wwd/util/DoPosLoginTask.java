/*
 * Sends an account request to each login host in turn, picking the endpoint from the position tag,
 * until one returns a non-null response. For every host tried, it rewrites all endpoint URLs in
 * CommonUtil. Afterwards they point at the host that answered, or at the last host when all fail.
 * The response is not returned.
 */
package name.wwd.util;

import android.os.AsyncTask;

import java.util.HashMap;

public class DoPosLoginTask extends AsyncTask<Void, Void, Void>{
	private HashMap<String, String> httpParams;
	private String[] uris;
	private int position=0;
	private boolean type=false;
	public DoPosLoginTask(String[] uris,HashMap<String, String> httpParams,int position){
		this.uris=uris;
		this.httpParams= httpParams;
		this.position=position;
	}	
	/** type为true时，绑定请求改用登陆接口  */
	public DoPosLoginTask(String[] uris,HashMap<String, String> httpParams,int position,boolean type){
		this.uris=uris;
		this.httpParams= httpParams;
		this.position=position;
		this.type= type;		
	}
	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < uris.length; i++) {		
			 CommonUtil.LOGIN="http://"+uris[i]+"/udc/login";
			 CommonUtil.SIGNUP="http://"+uris[i]+"/udc/signup";
			 CommonUtil.SMS="http://"+uris[i]+"/udc/sms";
			 CommonUtil.BIND="http://"+uris[i]+"/udc/bind";
			 CommonUtil.UPDATE="http://"+uris[i]+"/udc/update";
			 CommonUtil.LOOKUP="http://"+uris[i]+"/udc/lookup";
			 CommonUtil.Backpassword="http://"+uris[i]+"/udc/backpassword";
			 CommonUtil.MODIFY="http://"+uris[i]+"/udc/modify";
			 String url=CommonUtil.LOGIN;
			 // Positions that match no tag keep the LOGIN URL; for BINDTAG, type true sends the
			 // request to the login endpoint instead of bind.
			 switch (position) {
			case CommonUtil.LOGINTAG:
				url=CommonUtil.LOGIN;
				break;
			case CommonUtil.SIGNUPTAG:
				url=CommonUtil.SIGNUP;
				break;
			case CommonUtil.SMSTAG:
				url=CommonUtil.SMS;
				break;
			case CommonUtil.BINDTAG:
				url=CommonUtil.BIND;
				if(type){
					url=CommonUtil.LOGIN;
				}
				break;
			case CommonUtil.UPDATETAG:
				url=CommonUtil.UPDATE;
				break;
			case CommonUtil.BackpasswordTag:
				url=CommonUtil.Backpassword;
				break;
			case CommonUtil.LOOKUPTAG:
				url=CommonUtil.LOOKUP;
				break;
			case CommonUtil.MODIFYTAG:
				url=CommonUtil.MODIFY;
				break;				
			default:
				break;
			}
			String retString=null;
			// Lookup requests use HTTPLHZ.POSTLOOKUP, and every other tag uses POSTLOGIN.
			if(position==CommonUtil.LOOKUPTAG){
				retString=HTTPLHZ.getInstance().POSTLOOKUP(url, httpParams);
			  }else{
				retString=HTTPLHZ.getInstance().POSTLOGIN(url, httpParams);
			}
			
			if(retString!=null)
				break;
		}
		return null;
	}
}
