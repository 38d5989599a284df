package name.wwd.util;

import android.os.AsyncTask;

import java.util.HashMap;

public class DoPosLoginTask extends AsyncTask<Void, Void, Void>{
	private HashMap<String, String> httpParams;
	private String[] uris;
	private int postion=0;
	private boolean type=false;
	public DoPosLoginTask(String[] uris,HashMap<String, String> httpParams,int position){
		this.uris=uris;
		this.httpParams= httpParams;
		this.postion=position;
	}	
	/** type为true时，绑定请求改用登陆接口  */
	public DoPosLoginTask(String[] uris,HashMap<String, String> httpParams,int position,boolean type){
		this.uris=uris;
		this.httpParams= httpParams;
		this.postion=position;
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
			 String trString=CommonUtil.LOGIN;
			 switch (postion) {
			case 0:
				trString=CommonUtil.LOGIN;
				break;
			case 1:
				trString=CommonUtil.SIGNUP;
				break;
			case 2:
				trString=CommonUtil.SMS;
				break;
			case 3:
				trString=CommonUtil.BIND;
				if(type){
					trString=CommonUtil.LOGIN;
				}
				break;
			case 4:
				trString=CommonUtil.UPDATE;
				break;
			case 5:
				trString=CommonUtil.Backpassword;
				break;
			case 6:
				trString=CommonUtil.LOOKUP;
				break;
			case 7:
				trString=CommonUtil.MODIFY;
				break;				
			default:
				break;
			}
			String retString=null;
			if(postion==6){
				retString=HTTPLHZ.getInstance().POSTLOOKUP(trString, httpParams);
			  }else{
				retString=HTTPLHZ.getInstance().POSTLOGIN(trString, httpParams);
			}
			
			if(retString!=null)
				break;
		}
		return null;
	}
}
