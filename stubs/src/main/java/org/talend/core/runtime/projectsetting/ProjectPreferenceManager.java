// Stand-in for the host workbench's project settings: a preference store in the project's .settings folder.
package org.talend.core.runtime.projectsetting;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;

public class ProjectPreferenceManager {

    private final IProject project;

    private final PreferenceStore store;

    public ProjectPreferenceManager(Project project, String qualifier, boolean global) {
        this.project = ResourceUtils.getProject(project.getTechnicalLabel());
        File file = new File(this.project.getLocation().toFile(), ".settings/" + qualifier + ".prefs");
        store = new PreferenceStore(file.getPath());
        if (file.isFile()) {
            try {
                store.load();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public IProject getProject() {
        return project;
    }

    public IPreferenceStore getPreferenceStore() {
        return store;
    }
}
