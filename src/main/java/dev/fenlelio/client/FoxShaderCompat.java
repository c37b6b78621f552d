/*
 * Looks up the Iris shader API by reflection, so the mod runs whether or not Iris is installed.
 */
package dev.fenlelio.client;

import java.lang.reflect.Method;

final class FoxShaderCompat {
    /**
     * The lookup runs once, when the class loads; null means the API was not found.
     */
    private static final Access ACCESS = findAccess();

    private record Access(Object api, Method inUse) {
    }

    private static Access findAccess() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi",
                    false, FoxShaderCompat.class.getClassLoader());
            Method instance = api.getMethod("getInstance");
            Method inUse = api.getMethod("isShaderPackInUse");
            // getInstance is static, so it is invoked with a null target.
            return new Access(instance.invoke(null), inUse);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    static boolean isShaderPackInUse() {
        if (ACCESS == null) {
            return false;
        }
        try {
            Object result = ACCESS.inUse.invoke(ACCESS.api);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // If the query fails, it reports that a shader pack is in use.
            return true;
        }
    }

    private FoxShaderCompat() {
    }
}
