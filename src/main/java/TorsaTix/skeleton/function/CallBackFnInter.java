/*
 * Function contract whose runs report back through a caller-supplied callback Intent.
 */
package TorsaTix.skeleton.function;

import android.content.Intent;

public interface CallBackFnInter extends FunctionInterface {
    void excuteWithCallback(Intent callback);
    void monitorWithCallback(String action, Intent callback);
}
