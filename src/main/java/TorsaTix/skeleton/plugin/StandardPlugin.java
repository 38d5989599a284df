/*
 * Plugin variant with two protected steps, calculateAndSave and uploadAndClean, that subclasses
 * implement; being protected, only subclass and same-package code can call them.
 */
package TorsaTix.skeleton.plugin;

abstract public class StandardPlugin extends BasePlugin {
    public StandardPlugin(String name, String triggerAction, int version, int minSdkVersion, int minContainerVersion,
                          String[] receiveIntentTypeSet, String[] sendIntentTypeSet, String[] permissionTypeSet, String[] optionalPermissionTypeSet) {
        super(name, triggerAction, version, minSdkVersion, minContainerVersion, receiveIntentTypeSet, sendIntentTypeSet, permissionTypeSet, optionalPermissionTypeSet);
    }

    protected abstract void calculateAndSave();
    protected abstract void uploadAndClean();
}
