// Stand-in for the host workbench's build export handler.
package org.talend.core.runtime.repository.build;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IBuildExportHandler {

    void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception;

    void build(IProgressMonitor monitor) throws Exception;

    IFile getJobTargetFile();
}
