// Stand-in for the host workbench's open project, wrapping its stored record.
package org.talend.core.model.general;

public class Project {

    private final org.talend.core.model.properties.Project emfProject;

    public Project(org.talend.core.model.properties.Project emfProject) {
        this.emfProject = emfProject;
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return emfProject;
    }

    public String getTechnicalLabel() {
        return emfProject.getTechnicalLabel();
    }
}
