// Stand-in for the host workbench's job export action: builds the selected jobs and copies what they make.
package org.talend.repository.ui.wizards.exportjob.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.ui.wizards.exportjob.handler.BuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;

public class JobExportAction implements IRunnableWithProgress {

    private final List<? extends IRepositoryNode> nodes;

    private final String jobVersion;

    private final JobScriptsManager manager;

    private boolean buildSuccessful;

    /** The staging folder and the type label only serve the host's progress dialog. */
    public JobExportAction(List<? extends IRepositoryNode> nodes, String jobVersion, JobScriptsManager manager,
            String directoryName, String type) {
        this.nodes = nodes;
        this.jobVersion = jobVersion;
        this.manager = manager;
    }

    /** Builds each selected job (folders walked); a failure is reported and leaves the build unsuccessful. */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            export(nodes, monitor);
            buildSuccessful = true;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    private void export(List<? extends IRepositoryNode> selection, IProgressMonitor monitor) throws Exception {
        for (IRepositoryNode node : selection) {
            if (node.getType() != ENodeType.REPOSITORY_ELEMENT) {
                export(node.getChildren(), monitor);
                continue;
            }
            Item item = node.getObject().getProperty().getItem();
            if (!(item instanceof ProcessItem)) {
                continue;
            }
            BuildJobHandler handler = new BuildJobHandler((ProcessItem) item, jobVersion, manager.getContextName(),
                    manager.getExportChoice());
            handler.prepare(monitor, handler.getArguments());
            handler.build(monitor);
            IFile target = handler.getJobTargetFile();
            if (target != null && target.exists()) {
                File destination = new File(manager.getDestinationPath());
                File copy = destination.isDirectory() ? new File(destination, target.getName()) : destination;
                Files.copy(target.getLocation().toFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public boolean isBuildSuccessful() {
        return buildSuccessful;
    }
}
