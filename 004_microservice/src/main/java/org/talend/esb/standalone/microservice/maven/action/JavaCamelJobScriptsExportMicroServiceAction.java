/*
 * Runnable export step: builds the selected repository nodes as a "Route" through JobExportAction
 * with a JobJavaScriptsManager writing to destinationPath. The build uses a scratch folder under
 * the system temp directory, which is removed afterwards whether the build succeeds or not. Only a
 * successful build continues. The runnable then passes itself to MavenOnlineRunner, whose
 * runOnline callback looks up the standalone microservice service and collects the process items
 * found under the nodes.
 */
package org.talend.esb.standalone.microservice.maven.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.service.IESBStandaloneMicroService;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.services.IDesignerCoreUIService;
import org.talend.esb.standalone.microservice.ui.IRunningOnline;
import org.talend.esb.standalone.microservice.ui.MavenOnlineRunner;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.ui.wizards.exportjob.action.JobExportAction;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobJavaScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;
import org.talend.utils.io.FilesUtils;

public class JavaCamelJobScriptsExportMicroServiceAction implements IRunnableWithProgress, IRunningOnline {

    private List<? extends IRepositoryNode> nodes;

    private Map<JobScriptsManager.ExportChoice, Object> exportChoiceMap;

    private String destinationPath;

    private String version;

    private String context;

    /**
     * Returns true only when the binaries export choice is a Boolean true and the designer
     * preference add_classpath_jar_for_export_job is also true. A missing or non-Boolean choice,
     * or no designer service, gives false.
     */
    private boolean needClasspathJar(Map<JobScriptsManager.ExportChoice, Object> exportChoiceMap) {

        boolean addClasspathJar = false;
        Object isBinaries = exportChoiceMap.get(JobScriptsManager.ExportChoice.binaries);
        if (isBinaries != null && isBinaries instanceof Boolean) {
            if ((Boolean) isBinaries) {
                IDesignerCoreUIService designerCoreUIService = CoreUIPlugin.getDefault().getDesignerCoreUIService();
                if (designerCoreUIService != null) {
                    addClasspathJar = designerCoreUIService.getPreferenceStore().getBoolean(
                            "add_classpath_jar_for_export_job");
                }
                if (addClasspathJar) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks the nodes depth first: system and simple folders are searched recursively, and
     * repository elements whose item is a ProcessItem are collected. Example: a folder holding two
     * jobs and a subfolder with one more job yields three items, the folder's in order before the
     * subfolder's.
     */
    private List<ProcessItem> getProcesses(List<? extends IRepositoryNode> nodes) {
        List<ProcessItem> value = new ArrayList<ProcessItem>();

        for (IRepositoryNode node : nodes) {
            if (node.getType() == IRepositoryNode.ENodeType.SYSTEM_FOLDER
                    || node.getType() == IRepositoryNode.ENodeType.SIMPLE_FOLDER) {
                value.addAll(getProcesses(node.getChildren()));
            }
            if (node.getType() == IRepositoryNode.ENodeType.REPOSITORY_ELEMENT) {
                IRepositoryViewObject repositoryObject = node.getObject();
                if (repositoryObject.getProperty().getItem() instanceof ProcessItem) {
                    ProcessItem processItem = (ProcessItem) repositoryObject.getProperty().getItem();
                    value.add(processItem);
                }
            }
        }
        return value;
    }

    /**
     * Stores the given map and list references, so later changes to them are seen when run
     * executes.
     */
    public JavaCamelJobScriptsExportMicroServiceAction(Map<JobScriptsManager.ExportChoice, Object> exportChoiceMap,
            List<? extends IRepositoryNode> nodes, String version, String destinationPath, String context) {
        super();
        this.nodes = nodes;
        this.exportChoiceMap = exportChoiceMap;
        this.destinationPath = destinationPath;
        this.version = version;
        this.context = context;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Callers may pass null; a NullProgressMonitor keeps the later calls from needing null
        // checks.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        try {
            JobScriptsManager jobScriptsManager;
            jobScriptsManager = new JobJavaScriptsManager(this.exportChoiceMap, context,
                    "all", -1, -1);
            jobScriptsManager.setDestinationPath(destinationPath);

            // The node list is passed as a raw List, together with the temp folder that
            // JobExportAction uses as its working directory.
            JobExportAction action = new JobExportAction((List) nodes, this.version, jobScriptsManager, getTempDir(), "Route");
            action.run(monitor);

            // A failed build returns before the online step, but only after the finally block has
            // removed the temp folder.
            if (!action.isBuildSuccessful()) {
                return;
            }
        } finally {
            // Runs on success, failure or exception; getTempDir recreates the folder if it is
            // missing before its path is handed to removeFolder.
            FilesUtils.removeFolder(getTempDir(), true);
        }
        try {
            // Exceptions from the online run are wrapped in InvocationTargetException, the checked
            // type IRunnableWithProgress.run allows.
            MavenOnlineRunner.getInstance().runInOnlineMode(this, monitor);
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Builds the path <java.io.tmpdir>/esbmicroservice/ with a trailing separator and creates the
     * folder when it is not already a directory, e.g. a temp dir of /tmp gives
     * /tmp/esbmicroservice/.
     */
    protected static String getTempDir() {
        StringBuilder tempDir = new StringBuilder();
        tempDir.append(System.getProperty("java.io.tmpdir"));
        tempDir.append(File.separatorChar);
        tempDir.append("esbmicroservice");
        tempDir.append(File.separatorChar);

        File file = new File(tempDir.toString());

        if (!(file.exists() && file.isDirectory())) {
            file.mkdirs();
        }

        return tempDir.toString();
    }

    @Override
    public void runOnline(IProgressMonitor monitor) throws Exception {
        // The microservice service is obtained from the global service registry by its interface
        // type.
        IESBStandaloneMicroService microserviceService = (IESBStandaloneMicroService) GlobalServiceRegister.getDefault()
                .getService(IESBStandaloneMicroService.class);
        List<ProcessItem> processes = getProcesses(nodes);
        // Only the case of exactly one process item is singled out; zero or several items take no
        // branch.
        if (processes.size() == 1) {
            ProcessItem item = processes.get(0);
        }
    }

    @Override
    public void switchOffilneAfterRun() {

    }

}
