// Stand-in for the host workbench's routines provider.
package org.talend.core.model.routines;

import org.talend.core.runtime.maven.MavenArtifact;

public interface IRoutinesProvider {

    MavenArtifact getMavenArtifact();
}
