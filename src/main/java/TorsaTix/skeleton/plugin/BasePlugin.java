/*
 * Abstract plugin base whose constructor passes all metadata to Plugin, then gives the plugin a
 * storage and a config object, both built from its name.
 */
package TorsaTix.skeleton.plugin;

import TorsaTix.container.impl.NeoContext;
import TorsaTix.container.impl.SimStorage;
import TorsaTix.skeleton.Plugin;
import TorsaTix.skeleton.SafeConfigs;

abstract public class BasePlugin extends Plugin {
    public BasePlugin(String name, String triggerAction, int version, int minSdkVersion, int minContainerVersion,
                      String[] receiveIntentTypeSet, String[] sendIntentTypeSet, String[] permissionTypeSet, String[] optionalPermissionTypeSet) {
        super(name, triggerAction, version, minSdkVersion, minContainerVersion, receiveIntentTypeSet, sendIntentTypeSet, permissionTypeSet, optionalPermissionTypeSet);
        storage = new SimStorage(getName());
        // NeoContext.i must already hold a context before any plugin is constructed.
        mConfigs = new SafeConfigs(NeoContext.i.getContext(), getName());
    }

    /**
     * remove and clean do nothing here; subclasses override them as needed.
     */
    @Override
    public void remove() {}

    @Override
    public void clean() {}
}
