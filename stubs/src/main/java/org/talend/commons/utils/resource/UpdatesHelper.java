// Stand-in for the host workbench's update helper: the last patch the host declares installed.
package org.talend.commons.utils.resource;

public final class UpdatesHelper {

    private static String lastPatchName = "";

    private UpdatesHelper() {
    }

    public static void setLastPatchName(String name) {
        lastPatchName = name;
    }

    public static String getLastPatchNameFromEclipseProduct() {
        return lastPatchName;
    }
}
