/*
 * Runs an HTTP GET off the main thread against each URI in turn and stops at the first that
 * answers 200. It returns that result array, the last attempt's array when none succeeds, or null
 * when uri is empty.
 */
package name.wwd.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.Map;

public class DoGetTask extends AsyncTask<Void, Void, Object[]>{
	private Map<String,String> httpParams;
	private String[] uri;
	public DoGetTask (String[] uri,Map<String,String> httpParams){
		this.uri=uri;
		this.httpParams= httpParams;
	}
	@Override
	protected Object[] doInBackground(Void... params) {
		Object[] objects=null;
		for (int i = 0; i < uri.length; i++) {		
			
			objects=HTTP.GET(uri[i], httpParams);
			// objects[0] must hold the status code as an Integer for this unboxing cast.
			if((int)objects[0] == HttpURLConnection.HTTP_OK)
				break;
			
		}
		return objects;
	}

}
