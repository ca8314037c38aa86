// Stand-in for the host workbench's Maven project of a job: standard folders under the project folder.
package org.talend.core.runtime.process;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.designer.maven.model.MavenSystemFolders;

public interface ITalendProcessJavaProject {

    IProject getProject();

    default IFolder getResourcesFolder() {
        return getProject().getFolder(MavenSystemFolders.RESOURCES.getPath());
    }

    default IFolder getTemplatesFolder() {
        return getProject().getFolder("src/main/templates");
    }

    default IFolder getAssembliesFolder() {
        return getProject().getFolder("src/main/assemblies");
    }

    default IFolder getTargetFolder() {
        return getProject().getFolder("target");
    }

    default IFolder getTempFolder() {
        return getProject().getFolder("temp");
    }

    /** The source folder of a package path, created when missing. */
    default IFolder getSrcSubFolder(IProgressMonitor monitor, String path) throws CoreException {
        return createSubFolder(monitor, getProject().getFolder(MavenSystemFolders.JAVA.getPath()), path);
    }

    /** The folder at path under parent, created with its parents when missing. */
    default IFolder createSubFolder(IProgressMonitor monitor, IFolder parent, String path) throws CoreException {
        IFolder folder = parent.getFolder(path);
        if (!folder.exists()) {
            folder.create(true, true, monitor);
        }
        return folder;
    }
}
