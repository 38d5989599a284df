/*
 * Makes StatefulFnInter's calls final and locks both on the instance, so subclass hooks never run
 * a range read and a clean at once.
 */
package TorsaTix.skeleton.function;

import org.json.JSONObject;

public abstract class UniteFn extends BaseFunction implements StatefulFnInter {
    @Override
    public final JSONObject getDataInRange(long timeRangeOfMS) {
        synchronized (this) {
            return syncGetDataInRange(timeRangeOfMS);
        }
    }

    @Override
    public final void clean() {
        synchronized (this) {
            syncClean();
        }
    }

    protected abstract JSONObject syncGetDataInRange(long timeRangeOfMS);
    protected abstract void syncClean();
}
