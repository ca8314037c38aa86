/*
 * Builds a job or route as a microservice on top of the inherited job build flow. The constructor
 * turns on metrics from a system property, marks Camel items for microservice export and empties
 * the resources config folder. prepare empties the generated Java source folder and calls the
 * online runner before the parent's prepare. buildDelegate forces Maven online around the parent
 * build, then decides from the workspace preference and the switchBacktoOffilne flag whether to go
 * back offline, and finally deletes generated launcher and context classes. getProfileArgs and
 * getJobTargetFile read the same export choices to pick Maven profiles and the artifact name.
 */
package org.talend.esb.microservice.maven.handler;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.talend.camel.core.model.camelProperties.impl.CamelProcessItemImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.designer.maven.model.MavenSystemFolders;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.esb.standalone.microservice.ui.IRunningOnline;
import org.talend.esb.standalone.microservice.ui.MavenOnlineRunner;
import org.talend.repository.ui.wizards.exportjob.handler.BuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildMicroServiceHandler extends BuildJobHandler implements IRunningOnline {

    /**
     * Three-state record of whether Maven must be put back offline after the build; UNDEFINED
     * means no request arrived, so the workspace preference decides.
     */
    private enum SWITCH_BACK_TO_OFFILNE {
        YES,
        NO,
        UNDEFINED
    }

    /**
     * Set to YES only by switchOffilneAfterRun and reset to UNDEFINED once offline mode has been
     * restored, so each build starts undecided.
     */
    private SWITCH_BACK_TO_OFFILNE switchBacktoOffilne = SWITCH_BACK_TO_OFFILNE.UNDEFINED;

    public BuildMicroServiceHandler(ProcessItem processItem, String version, String contextName,
            Map<ExportChoice, Object> exportChoiceMap) {
        super(processItem, version, contextName, exportChoiceMap);

        // Prometheus options
        String systemEnableEM = System.getProperty("prometheus.metrics", "false");
        // StringUtils.equals is case-sensitive, so only the exact value "true" enables metrics;
        // "TRUE" leaves the choice untouched.
        if (StringUtils.equals(systemEnableEM, "true")) {
            exportChoiceMap.put(JobScriptsManager.ExportChoice.esbMetrics, true);
        }

        if (processItem instanceof CamelProcessItemImpl) {
            ((CamelProcessItemImpl) processItem).setExportMicroService(true);
        }

        // The config folder sits under the Maven resources path of the generated Java project.
        IFolder resFolder = talendProcessJavaProject.getProject().getFolder(MavenSystemFolders.RESOURCES.getPath());
        IFolder configFolder = resFolder.getFolder("config");

        try {
            // Refreshing first lets exists() see a folder written to disk outside the workspace;
            // without it such a folder would be reported missing and left in place.
            if (!configFolder.isSynchronized(IResource.DEPTH_ONE)) {
                configFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            }
            // Delete then recreate leaves an empty config folder; when the folder is absent
            // nothing is created.
            if (configFolder.exists()) {
                configFolder.delete(false, new NullProgressMonitor());
                configFolder.create(false, true, new NullProgressMonitor());
            }

        } catch (CoreException e) {
            // A failure here is only printed, and construction still completes.
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.ui.wizards.exportjob.handler.BuildJobHandler#prepare(org.eclipse.core.runtime.
     * IProgressMonitor , java.util.Map)
     */
    @Override
    public void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {
        try {
            // Emptying the Java source folder keeps sources from an earlier build out of this one.
            IFolder javaFolder = talendProcessJavaProject.getProject().getFolder(MavenSystemFolders.JAVA.getPath());
            if (javaFolder.exists()) {
                javaFolder.delete(false, new NullProgressMonitor());
                javaFolder.create(false, true, new NullProgressMonitor());
            }
            // Any exception from the cleanup or the online runner is swallowed, so the parent's
            // prepare below always runs.
            MavenOnlineRunner.getInstance().runInOnlineMode(this, monitor);
        } catch (Exception ex) {
            // ignore
        }
        super.prepare(monitor, parameters);
    }

    /**
     * Example: buildImage true, needMavenScript false and needAssembly absent passes true for
     * default-settings, docker, include-microservice-running-configs, include-binaries and
     * packaging-and-assembly, and false for the other three include profiles.
     */
    protected StringBuffer getProfileArgs() {
        StringBuffer profileBuffer = new StringBuffer();
        // An absent value means no Maven script; a present one is read by isOptionChoosed.
        boolean needMavenScript = exportChoice.get(ExportChoice.needMavenScript) != null
                && isOptionChoosed(ExportChoice.needMavenScript);

        // An absent buildImage counts as false.
        boolean buildImage = exportChoice.get(ExportChoice.buildImage) == null ? false
                : (boolean) exportChoice.get(ExportChoice.buildImage);

        profileBuffer.append("-P");
        profileBuffer.append(" ");
        addArg(profileBuffer, true, true, "default-settings");
        if (buildImage) {
            addArg(profileBuffer, true, "docker");
        }

        // Choosing the Maven script flips the five include profiles: sources, resources and
        // configs get true, running configs and binaries get false.
        if (needMavenScript) {
            addArg(profileBuffer, true, "include-java-sources");
            addArg(profileBuffer, true, "include-maven-resources");
            addArg(profileBuffer, true, "include-microservice-configs");
            addArg(profileBuffer, false, "include-microservice-running-configs");
            addArg(profileBuffer, false, "include-binaries");
        } else {
            addArg(profileBuffer, false, "include-java-sources");
            addArg(profileBuffer, false, "include-maven-resources");
            addArg(profileBuffer, false, "include-microservice-configs");
            addArg(profileBuffer, true, "include-microservice-running-configs");
            addArg(profileBuffer, true, "include-binaries");
        }
        // An absent needAssembly counts as needed, matching the ".zip" default in
        // getJobTargetFile.
        boolean isAssemblyNeeded = exportChoice.get(ExportChoice.needAssembly) == null
                || isOptionChoosed(ExportChoice.needAssembly);
        addArg(profileBuffer, isAssemblyNeeded, "packaging-and-assembly");

        return profileBuffer;
    }

    @Override
    public Map<String, Object> getArguments() {
        final Map<String, Object> arguments = super.getArguments();
        // The ESB_METRICS key is added only when metrics are chosen; otherwise the parent's
        // arguments pass through unchanged.
        if (isOptionChoosed(ExportChoice.esbMetrics)) {
            arguments.put("ESB_METRICS", true);
        }
        return arguments;
    }

    public IFile getJobTargetFile() {
        // Returns null before any Java project exists for the process.
        if (talendProcessJavaProject == null) {
            return null;
        }

        Property jobProperty = processItem.getProperty();
        String jobName = JavaResourcesHelper.getJobJarName(jobProperty.getLabel(), jobProperty.getVersion());
        // The name ends in ".jar" only when both needLauncher and needAssembly read false. As in
        // getProfileArgs, an absent needAssembly means the assembly is built, which gives ".zip".
        jobName += (!getExportChoiceOption(ExportChoice.needLauncher) && exportChoice.get(ExportChoice.needAssembly) != null
                && !getExportChoiceOption(ExportChoice.needAssembly) ? ".jar" : ".zip");

        // Example: needLauncher false and needAssembly present as false gives the job jar name
        // plus ".jar"; with needAssembly absent the same item gives ".zip".
        IFolder targetFolder = talendProcessJavaProject.getTargetFolder();
        try {
            // A depth-one refresh makes the returned handle reflect artifacts the build just
            // wrote; a refresh failure is reported and the handle is still returned.
            targetFolder.refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
        return targetFolder.getFile(jobName);

    }

    /**
     * A String value is read with Boolean.parseBoolean, which ignores case, and a Boolean is
     * unboxed; a null map, an absent key or any other type gives false.
     */
    protected boolean getExportChoiceOption(ExportChoice key) {
        if (exportChoice != null) {
            Object obj = exportChoice.get(key);
            if (obj != null) {
                if (obj instanceof String) {
                    return Boolean.parseBoolean((String) obj);
                } else if (obj instanceof Boolean) {
                    return (boolean) obj;
                }
            }
        }
        return false;
    }

    @Override
    protected void buildDelegate(IProgressMonitor monitor) throws Exception {
        // The preference is read before Maven is forced online so the original setting is known
        // when restoring.
        boolean offlineModeInStudioSettings = Platform.getPreferencesService().getBoolean("org.eclipse.m2e.core",
                "eclipse.m2.offline", false, null); //$NON-NLS-1$ //$NON-NLS-2$

        // Make the maven build run online as a microservice
        CommonsPlugin.setESBMicorservice(true);
        // Forces Maven online for the build below, whatever the workspace preference; the
        // preference is read beforehand so it can be restored afterwards, even when the build throws.
        CommonsPlugin.setMavenOfflineState(false);
        // The finally block restores the microservice and offline flags even when the parent build
        // throws.
        try {
            super.buildDelegate(monitor);
        } finally {
            // Remove so that it is as the default false value
            CommonsPlugin.setESBMicorservice(false);
            // Can switch back to offline if runOnline was run
            if (switchBacktoOffilne == SWITCH_BACK_TO_OFFILNE.YES || (offlineModeInStudioSettings && switchBacktoOffilne == SWITCH_BACK_TO_OFFILNE.UNDEFINED)) {
                CommonsPlugin.setMavenOfflineState(true);
                switchBacktoOffilne = SWITCH_BACK_TO_OFFILNE.UNDEFINED;
            }

            // set back to false (false by default)
            ProcessorUtilities.setExportJobAsMicroSerivce(false);
        }

        // After build, remove the generated launcher and context property classes
        PomIdsHelper.getJobArtifactId(processItem.getProperty());
        // The cleanup below runs only when the build returned normally, since a thrown exception
        // leaves after the finally block.
        String packageFolder = JavaResourcesHelper.getJobClassPackageFolder(processItem, true);
        // Each of the four generated classes is deleted only if present, so a build that produced
        // none of them passes through unchanged.
        IFile launcher = talendProcessJavaProject.getSrcSubFolder(monitor, packageFolder).getFile("App.java"); //$NON-NLS-1$
        if (launcher.exists()) {
            launcher.delete(true, monitor);
        }
        IFile msContextProperties = talendProcessJavaProject.getSrcSubFolder(monitor, packageFolder).getFile("MSContextProperties.java"); //$NON-NLS-1$
        if (msContextProperties.exists()) {
            msContextProperties.delete(true, monitor);
        }
        IFile contextProperties = talendProcessJavaProject.getSrcSubFolder(monitor, packageFolder).getFile("ContextProperties.java"); //$NON-NLS-1$
        if (contextProperties.exists()) {
            contextProperties.delete(true, monitor);
        }
        IFile properties = talendProcessJavaProject.getSrcSubFolder(monitor, packageFolder).getFile("PropertiesWithType.java"); //$NON-NLS-1$
        if (properties.exists()) {
            properties.delete(true, monitor);
        }
    }

    /**
     * Nothing is done here; the build itself runs later in buildDelegate.
     */
    @Override
    public void runOnline(IProgressMonitor monitor) throws Exception {
        // nothing to do
    }

    @Override
    public void switchOffilneAfterRun() {
        // Records the request, which buildDelegate reads after the build to restore offline mode.
        this.switchBacktoOffilne = SWITCH_BACK_TO_OFFILNE.YES;
    }

}
