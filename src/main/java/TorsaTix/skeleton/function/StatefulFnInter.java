/*
 * Function that returns JSON for a millisecond time range and offers a clean call.
 */
package TorsaTix.skeleton.function;

import org.json.JSONObject;

public interface StatefulFnInter extends FunctionInterface {
    void clean();

    JSONObject getDataInRange(long timeRangeForMS);
}
