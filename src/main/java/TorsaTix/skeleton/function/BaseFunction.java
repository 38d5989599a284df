/*
 * Abstract base that supplies FunctionInterface's identity, version floors and permission sets
 * from protected fields that subclasses overwrite.
 */
package TorsaTix.skeleton.function;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseFunction implements FunctionInterface {
    /**
     * Defaults to the lowercased fully qualified runtime class name, e.g. a class a.b.MyFn reports
     * "a.b.myfn".
     */
    protected String name = this.getClass().getName().toLowerCase();
    protected int version = 1;
    protected int minSdkVersion = 1;
    protected int minContainerVersion = 1;

    protected Set<String> permissionTypeSet = new HashSet<>();
    protected Set<String> optionalPermissionTypeSet = new HashSet<>();

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public int getMinContainerVersion() {
        return minContainerVersion;
    }

    /**
     * Both set getters return the live sets, not copies.
     */
    public Set<String> getPermissionTypeSet() { return permissionTypeSet; }

    public Set<String> getOptionalPermissionTypeSet() { return optionalPermissionTypeSet; }
}
