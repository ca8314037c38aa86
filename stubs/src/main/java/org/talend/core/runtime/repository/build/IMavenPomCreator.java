// Stand-in for the host workbench's pom creator.
package org.talend.core.runtime.repository.build;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMavenPomCreator {

    void create(IProgressMonitor monitor) throws Exception;
}
