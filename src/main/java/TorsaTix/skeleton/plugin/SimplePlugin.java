/*
 * Plugin variant that splits work into steps: calculate returns a string, save and upload take
 * that string, and a no-argument upload also exists.
 */
package TorsaTix.skeleton.plugin;

abstract public class SimplePlugin extends BasePlugin {
    public SimplePlugin(String name, String triggerAction, int version, int minSdkVersion, int minContainerVersion,
                        String[] receiveIntentTypeSet, String[] sendIntentTypeSet, String[] permissionTypeSet, String[] optionalPermissionTypeSet) {
        super(name, triggerAction, version, minSdkVersion, minContainerVersion, receiveIntentTypeSet, sendIntentTypeSet, permissionTypeSet, optionalPermissionTypeSet);
    }

    public abstract String calculate();
    public abstract void save(String value);
    public abstract void upload(String value);
    public abstract void upload();

    /**
     * Redeclared abstract so subclasses must replace BasePlugin's empty clean.
     */
    public abstract void clean();
}
