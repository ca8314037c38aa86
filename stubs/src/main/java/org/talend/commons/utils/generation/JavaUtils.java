// Stand-in for the host workbench's Java settings: the compliance level of the running JVM.
package org.talend.commons.utils.generation;

public final class JavaUtils {

    private JavaUtils() {
    }

    public static String getComplianceLevel() {
        return System.getProperty("java.specification.version");
    }
}
