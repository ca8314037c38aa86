// Stand-in for the host workbench's job build handler.
package org.talend.repository.ui.wizards.exportjob.handler;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.maven.model.MavenSystemFolders;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildJobHandler extends AbstractBuildJobHandler {

    protected final ProcessItem processItem;

    public BuildJobHandler(ProcessItem processItem, String version, String contextName,
            Map<ExportChoice, Object> exportChoiceMap) {
        super(processItem.getProperty(), version, contextName, exportChoiceMap);
        this.processItem = processItem;
    }

    /** Lays out the job's Maven project folders. */
    public void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {
        for (MavenSystemFolders systemFolder : MavenSystemFolders.values()) {
            IFolder folder = talendProcessJavaProject.getProject().getFolder(systemFolder.getPath());
            if (!folder.exists()) {
                folder.create(true, true, monitor);
            }
        }
    }
}
