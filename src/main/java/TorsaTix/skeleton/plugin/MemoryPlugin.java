/*
 * Plugin variant whose subclasses compute and upload in one calculateAndUpload step, with
 * construction passing straight through to BasePlugin.
 */
package TorsaTix.skeleton.plugin;

abstract public class MemoryPlugin extends BasePlugin {
    public MemoryPlugin(String name, String triggerAction, int version, int minSdkVersion, int minContainerVersion,
                        String[] receiveIntentTypeSet, String[] sendIntentTypeSet, String[] permissionTypeSet, String[] optionalPermissionTypeSet) {
        super(name, triggerAction, version, minSdkVersion, minContainerVersion, receiveIntentTypeSet, sendIntentTypeSet, permissionTypeSet, optionalPermissionTypeSet);
    }

    public abstract void calculateAndUpload();
}
