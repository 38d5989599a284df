/*
 * Receives a JSON object as a response through a single callback method.
 */
package com.velverel.pomelo;

import org.json.JSONObject;

public interface DataCallBack {
    public void responseData(JSONObject response);
}
