// Stand-in for the host workbench's project manager: the project the host example opened.
package org.talend.repository;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.services.IGitInfoService;

public final class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private Project currentProject;

    private ProjectManager() {
    }

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(Project project) {
        currentProject = project;
    }

    /** The project of the item: the one open project (no reference projects here). */
    public org.talend.core.model.properties.Project getProject(Property property) {
        return currentProject != null ? currentProject.getEmfProject() : null;
    }

    /** The project's branch as the registered git service tells it, or null without one. */
    public String getMainProjectBranch(org.talend.core.model.properties.Project project) {
        IGitInfoService git = IGitInfoService.get();
        return git != null ? git.getProjectBranch(new Project(project)) : null;
    }
}
