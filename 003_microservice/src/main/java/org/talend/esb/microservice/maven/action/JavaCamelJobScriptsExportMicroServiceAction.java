/*
 * Exports the selected repository nodes as a Route build through JobExportAction into a fixed temp
 * folder. If the build reports success, the class hands itself to MavenOnlineRunner as the
 * IRunningOnline callback. run is the entry point. It builds a JobJavaScriptsManager from the
 * stored export choices and context, points it at the destination path, runs the export, and then
 * deletes the temp folder in a finally block, so the folder is removed even when the export
 * throws. The constructor sets all fields, and no shown method assigns them again.
 */
package org.talend.esb.microservice.maven.action;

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
import org.talend.core.service.IESBMicroService;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.services.IDesignerCoreUIService;
import org.talend.esb.standalone.microservice.ui.IRunningOnline;
import org.talend.esb.standalone.microservice.ui.MavenOnlineRunner;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.ui.wizards.exportjob.action.JobExportAction;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobJavaScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.utils.io.FilesUtils;

public class JavaCamelJobScriptsExportMicroServiceAction implements IRunnableWithProgress, IRunningOnline {

    /**
     * Mixed selection of folder and element nodes. run passes it on as is, and getProcesses
     * flattens it.
     */
    private List<? extends IRepositoryNode> nodes;

    private Map<ExportChoice, Object> exportChoiceMap;

    private String destinationPath;

    private String version;

    private String context;

    private boolean needClasspathJar(Map<ExportChoice, Object> exportChoiceMap) {
        boolean addClasspathJar = false;
        Object isBinaries = exportChoiceMap.get(JobScriptsManager.ExportChoice.binaries);
        if (isBinaries != null && isBinaries instanceof Boolean && ((Boolean) isBinaries).booleanValue()) {
            IDesignerCoreUIService designerCoreUIService = CoreUIPlugin.getDefault().getDesignerCoreUIService();
            if (designerCoreUIService != null) {
                addClasspathJar = designerCoreUIService.getPreferenceStore().getBoolean("add_classpath_jar_for_export_job");
            }
            return addClasspathJar;
        }
        return false;
    }

    /**
     * Depth-first walk. System and simple folders recurse into their children. A repository
     * element contributes its item only when that item is a ProcessItem, and all other node types
     * are skipped. Items come out in tree order, with a folder's contents added where the folder
     * appears. An empty list gives an empty result.
     */
    private List<ProcessItem> getProcesses(List<? extends IRepositoryNode> nodes) {
        List<ProcessItem> value = new ArrayList<ProcessItem>();
        for (IRepositoryNode node : nodes) {
            if (node.getType() == ENodeType.SYSTEM_FOLDER || node.getType() == ENodeType.SIMPLE_FOLDER) {
                value.addAll(getProcesses(node.getChildren()));
            }
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT) {
                IRepositoryViewObject repositoryObject = node.getObject();
                if (repositoryObject.getProperty().getItem() instanceof ProcessItem) {
                    ProcessItem processItem = (ProcessItem) repositoryObject.getProperty().getItem();
                    value.add(processItem);
                }
            }
        }
        return value;
    }

    public JavaCamelJobScriptsExportMicroServiceAction(Map<ExportChoice, Object> exportChoiceMap,
            List<? extends IRepositoryNode> nodes, String version, String destinationPath, String context) {
        this.nodes = nodes;
        this.exportChoiceMap = exportChoiceMap;
        this.destinationPath = destinationPath;
        this.version = version;
        this.context = context;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A null monitor is replaced up front, so the export and the online run below can use it
        // without null checks.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        boolean success = false;
        try {
            JobJavaScriptsManager jobJavaScriptsManager = new JobJavaScriptsManager(this.exportChoiceMap, this.context, "all",
                    -1, -1);
            jobJavaScriptsManager.setDestinationPath(this.destinationPath);
            // getTempDir creates the shared folder here if it is absent. The finally block below
            // removes the same path.
            JobExportAction action = new JobExportAction((List) this.nodes, this.version, jobJavaScriptsManager,
                    getTempDir(), "Route");
            action.run(monitor);
            // Only a reported successful build enables the online step. An exception from
            // action.run skips it and propagates after cleanup.
            if (action.isBuildSuccessful()) {
                success = true;
            }
        } finally {
            // Runs on success, failure or exception. Every instance uses the same fixed folder, so
            // this stops files from one export reaching the next.
            FilesUtils.removeFolder(getTempDir(), true);
        }
        if (success) {
            try {
                // Any exception is wrapped because run may only throw InvocationTargetException or
                // InterruptedException.
                MavenOnlineRunner.getInstance().runInOnlineMode(this, monitor);
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        }
    }

    /**
     * Builds the path from java.io.tmpdir plus esbmicroservice and a trailing separator. On Unix,
     * a tmpdir of /tmp gives /tmp/esbmicroservice/. The path is created if missing, but the result
     * of mkdirs is ignored, so callers get the path even if the folder could not be made.
     */
    protected static String getTempDir() {
        String path = System.getProperty("java.io.tmpdir") + File.separatorChar + "esbmicroservice" //$NON-NLS-1$ //$NON-NLS-2$
                + File.separatorChar;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    @Override
    public void runOnline(IProgressMonitor monitor) throws Exception {
        IESBMicroService service = (IESBMicroService) GlobalServiceRegister.getDefault().getService(IESBMicroService.class);
        List<ProcessItem> processes = getProcesses(this.nodes);
        if (processes.size() == 1) {
            ProcessItem item = processes.get(0);
        }
    }

    /**
     * Nothing to restore after the online run.
     */
    @Override
    public void switchOffilneAfterRun() {
        // NOP
    }
}
