// Stand-in for the host workbench's library module: name, Maven URI, exclusion flag.
package org.talend.core.model.general;

import java.util.Objects;

public class ModuleNeeded {

    private final String moduleName;

    private final String mavenUri;

    private boolean excluded;

    public ModuleNeeded(String moduleName, String mavenUri) {
        this.moduleName = moduleName;
        this.mavenUri = mavenUri;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMavenUri() {
        return mavenUri;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleNeeded && Objects.equals(moduleName, ((ModuleNeeded) o).moduleName)
                && Objects.equals(mavenUri, ((ModuleNeeded) o).mavenUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(moduleName, mavenUri);
    }
}
