// Stand-in for the host workbench's Maven ids of the current project's jobs and code (its default project settings).
package org.talend.designer.maven.utils;

import org.talend.core.model.properties.Property;
import org.talend.repository.ProjectManager;

public final class PomIdsHelper {

    /** The project setting for the version of its routines and other code, as in a new project. */
    private static final String CODES_VERSION = "1.0.0";

    private PomIdsHelper() {
    }

    public static String getProjectGroupId() {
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
        return CODES_VERSION;
    }

    /** The project setting that drops job folders from the Maven ids; off, as in a new project. */
    public static boolean skipFolders() {
        return false;
    }
}
