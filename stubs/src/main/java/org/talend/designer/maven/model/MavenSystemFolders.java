// Stand-in for the host workbench's standard Maven folders of a job project.
package org.talend.designer.maven.model;

public enum MavenSystemFolders {
    JAVA("src/main/java"),
    RESOURCES("src/main/resources");

    private final String path;

    MavenSystemFolders(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
