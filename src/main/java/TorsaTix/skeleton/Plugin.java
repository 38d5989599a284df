/*
 * Abstract base for container plugins. The descriptor values are fixed in the constructor and are
 * never checked, so null names or arrays are accepted. The arrays are kept by reference, so a
 * caller that changes them later changes the plugin's sets too. storage and mConfigs start null,
 * and getStorage returns null until a subclass assigns the field.
 */
package TorsaTix.skeleton;

import TorsaTix.container.impl.SimStorage;

/**
 * 插件的基类：保存构造时给出的名字、触发动作、版本和各类型集合；storage 与 mConfigs 由子类按名字建立。
 */
public abstract class Plugin {
    protected final String name;
    protected final String triggerAction;
    /**
     * Plain values kept for subclasses; nothing in this class compares them with
     * NeoContext.misarelSDKVersion or any other version.
     */
    protected final int version;
    protected final int minSdkVersion;
    protected final int minContainerVersion;
    protected final String[] receiveIntentTypeSet;
    protected final String[] sendIntentTypeSet;
    protected final String[] permissionTypeSet;
    protected final String[] optionalPermissionTypeSet;

    /**
     * Shared with SimStorage's rule that persistent data lives under files/storage/<name>, so the
     * name given here decides the directory a subclass's storage uses.
     */
    protected SimStorage storage;
    protected SafeConfigs mConfigs;

    public Plugin(String name, String triggerAction, int version, int minSdkVersion, int minContainerVersion,
                  String[] receiveIntentTypeSet, String[] sendIntentTypeSet, String[] permissionTypeSet, String[] optionalPermissionTypeSet) {
        this.name = name;
        this.triggerAction = triggerAction;
        this.version = version;
        this.minSdkVersion = minSdkVersion;
        this.minContainerVersion = minContainerVersion;
        this.receiveIntentTypeSet = receiveIntentTypeSet;
        this.sendIntentTypeSet = sendIntentTypeSet;
        this.permissionTypeSet = permissionTypeSet;
        this.optionalPermissionTypeSet = optionalPermissionTypeSet;
    }

    public String getName() {
        return name;
    }

    public SimStorage getStorage() {
        return storage;
    }

    /** 插件被卸载时调用。 */
    public abstract void remove();

    /** 清理插件保存的数据。 */
    public abstract void clean();
}
