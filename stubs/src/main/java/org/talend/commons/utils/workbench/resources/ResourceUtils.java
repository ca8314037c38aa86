// Stand-in for the host workbench's resource utilities: projects are workspace folders.
package org.talend.commons.utils.workbench.resources;

import java.io.File;

import org.eclipse.core.resources.IProject;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static IProject getProject(String name) {
        return FileResources.project(new File(FileResources.getWorkspace(), name));
    }
}
