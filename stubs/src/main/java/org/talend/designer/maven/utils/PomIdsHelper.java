// Stand-in for the host workbench's Maven ids of the current project's jobs and code (its default project settings).
package org.talend.designer.maven.utils;

import org.talend.core.model.properties.Property;
import org.talend.repository.ProjectManager;

public final class PomIdsHelper {

    private static String codesVersion = "1.0.0";

    private static boolean skipFolders;

    private PomIdsHelper() {
    }

    private static String getProjectGroupId() {
        return "org.example." + ProjectManager.getInstance().getCurrentProject().getTechnicalLabel().toLowerCase();
    }

    public static String getJobGroupId(Property property) {
        return getProjectGroupId() + ".job";
    }

    public static String getJobArtifactId(Property property) {
        return property.getLabel();
    }

    public static String getJobVersion(Property property) {
        return property.getVersion();
    }

    public static String getCodesGroupId(String codeType) {
        return getProjectGroupId() + "." + codeType;
    }

    public static String getCodesVersion() {
        return codesVersion;
    }

    public static boolean skipFolders() {
        return skipFolders;
    }

    /** Project settings, as the host example sets them. */
    public static void setCodesVersion(String version) {
        codesVersion = version;
    }

    public static void setSkipFolders(boolean skip) {
        skipFolders = skip;
    }
}
