/*
 * Function that looks up other function instances by string key and offers clean.
 */
package TorsaTix.skeleton.function;

public interface IsolateFnInter extends FunctionInterface {
    FunctionInterface getInstanceByKey(String key);
    void clean();
}
