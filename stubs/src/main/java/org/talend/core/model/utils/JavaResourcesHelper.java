// Stand-in for the host workbench's naming of job jars and job class packages.
package org.talend.core.model.utils;

import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.repository.ProjectManager;

public final class JavaResourcesHelper {

    private JavaResourcesHelper() {
    }

    /** label_version, or the label alone without a version. */
    public static String getJobJarName(String label, String version) {
        return version == null ? label : label + "_" + version;
    }

    /** project/label_version in lower case, '.' of the version as '_'; '/'-separated as a folder, else '.'. */
    public static String getJobClassPackageFolder(ProcessItem item, boolean folder) {
        Property property = item.getProperty();
        String path = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel() + "/" + property.getLabel()
                + "_" + property.getVersion().replace('.', '_');
        return folder ? path.toLowerCase() : path.toLowerCase().replace('/', '.');
    }
}
