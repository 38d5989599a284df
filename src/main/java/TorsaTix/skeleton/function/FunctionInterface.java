/*
 * Common contract for functions: name, version, minimum SDK and container versions, and permission
 * sets.
 */
package TorsaTix.skeleton.function;

import java.util.Set;

public interface FunctionInterface {
    String getName();
    int getVersion();
    int getMinSdkVersion();
    int getMinContainerVersion();
    Set<String> getPermissionTypeSet();
    Set<String> getOptionalPermissionTypeSet();
}
