/*
 * POSTs the same parameters to each URI in turn and returns the first non-null response, or null
 * when all fail or uris is empty.
 */
package name.wwd.util;

import android.os.AsyncTask;

import java.util.HashMap;

public class DoPostTask extends AsyncTask<Void, Void, String>{
	private HashMap<String, String> httpParams;
	private String[] uris;
	int text=0;
	
	public DoPostTask(String[] uris,HashMap<String, String> httpParams){
		this.uris=uris;
		this.httpParams= httpParams;
	}
	
	public DoPostTask(String[] uris,HashMap<String, String> httpParams,int text){
		this.uris=uris;
		this.httpParams= httpParams;
		this.text=text;
	}
	
	
	@Override
	protected String doInBackground(Void... params) {
		String retString=null;
		for (int i = 0; i < uris.length; i++) {		
			// When text is 0 the two-argument HTTP.POST is used; any other value calls the
			// overload with 1.
			if(text==0){
				retString=HTTP.POST(uris[i], httpParams);
			}else{
				retString = HTTP.POST(uris[i], httpParams,1);
			}
			
			
			if(retString!=null)
				break;
		}
		return retString;
	}

}
