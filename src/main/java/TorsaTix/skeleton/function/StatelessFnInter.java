/*
 * Function that returns its current data as a JSON object on each call.
 */
package TorsaTix.skeleton.function;

import org.json.JSONObject;

public interface StatelessFnInter extends FunctionInterface {
    JSONObject getRealTimeData();
}
