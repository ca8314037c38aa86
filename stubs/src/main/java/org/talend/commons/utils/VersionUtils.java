// Stand-in for the host workbench's product version, as the host declares it.
package org.talend.commons.utils;

public final class VersionUtils {

    private static String version;

    private static String internalVersion;

    private VersionUtils() {
    }

    public static void setVersion(String productVersion, String buildVersion) {
        version = productVersion;
        internalVersion = buildVersion;
    }

    public static String getVersion() {
        return version;
    }

    public static String getInternalVersion() {
        return internalVersion;
    }
}
