// Stand-in for the host workbench's update helper: the last patch installed in the product.
package org.talend.commons.utils.resource;

public final class UpdatesHelper {

    private UpdatesHelper() {
    }

    /** No patch is installed in the stand-in product. */
    public static String getLastPatchNameFromEclipseProduct() {
        return "";
    }
}
