/*
 * Extends the SOAP microservice build handler so that a service export can also produce a Docker
 * image. prepare first lets the parent set up the Maven project, then writes a Dockerfile from the
 * Docker service template. The overridden argument builders turn the export choice map into Maven
 * profiles and -D properties. The Maven goal moves from package to install when an image is built,
 * and to deploy when it is pushed. createServicePom swaps in the Docker POM creator and hands it
 * the map from getArguments, so the POM and the command line are built from the same choices.
 */
package org.talend.esb.standalone.microservice.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.CommonsPlugin;
import org.talend.core.PluginChecker;
import org.talend.core.runtime.services.IDesignerDockerService;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.ProcessorException;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildSOAPMicroserviceDockerHandler extends BuildSOAPMicroserviceHandler {

    
    /**
     * 
     * @param serviceItem which service export
     * @param version version of this service export
     * @param contextName selecting context for this service export
     * @param exportChoiceMap all the options for this service export
     */
    public BuildSOAPMicroserviceDockerHandler(ServiceItem serviceItem, String version, String contextName,
            Map<ExportChoice, Object> exportChoiceMap) {
        super(serviceItem, version, contextName, exportChoiceMap);
    }

    @Override
    public void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {
        // Prepare standard Maven project structure
        super.prepare(monitor, parameters);
        // Order matters: the Dockerfile goes into the temp folder of talendProcessJavaProject only
        // after the parent's prepare has set up the Maven project structure.
        copyDockerResources(monitor);
    }

    private void copyDockerResources(IProgressMonitor monitor) throws ProcessorException {
        // Without the Docker plugin there is no template to write, so the step is skipped without
        // error and the build goes on without a Dockerfile.
        if (!PluginChecker.isDockerPluginLoaded()) {
            return;
        }
        try {
            String template = IDesignerDockerService.get().getDockerfileTemplate();
            IFile dockerfile = talendProcessJavaProject.getTempFolder().getFile("Dockerfile"); //$NON-NLS-1$
            // An existing Dockerfile is deleted first because IFile.create fails when the resource
            // already exists; the true flag forces the call even if the workspace is out of sync
            // with the file system.
            if (dockerfile.exists()) {
                dockerfile.delete(true, monitor);
            }
            // The template is written as UTF-8 bytes; I/O and workspace failures are wrapped in
            // ProcessorException for the caller.
            dockerfile.create(new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)), true, monitor);
        } catch (IOException | CoreException e) {
            throw new ProcessorException(e);
        }
    }

    @Override
    protected StringBuffer getProfileArgs() {
        // Builds a single -P list whose profiles depend on the choices. Example: buildImage true,
        // no Maven script and needAssembly absent give default-settings, docker, sources and Maven
        // resources off, both config profiles on, binaries on, and packaging-and-assembly on.
        StringBuffer profileBuffer = new StringBuffer();
        // An absent value means no Maven script; a present one is read by isOptionChoosed.
        boolean needMavenScript = msExportChoice.get(ExportChoice.needMavenScript) != null
                && isOptionChoosed(ExportChoice.needMavenScript);
        // needMavenScript needs a present, chosen value, so an empty choice map gives the
        // binaries-only case.
        boolean buildImage = isBuildImage();
        profileBuffer.append("-P");//$NON-NLS-1$
        profileBuffer.append(" "); //$NON-NLS-1$
        addArg(profileBuffer, true, true, "default-settings"); //$NON-NLS-1$
        // Additional profile for Docker
        if (buildImage) {
            addArg(profileBuffer, true, "docker"); //$NON-NLS-1$
        }
        // The two branches differ only in the flags: with a Maven script, sources and Maven
        // resources get true and binaries false, and the reverse without one; both config profiles
        // are true either way.
        if (needMavenScript) {
            addArg(profileBuffer, true, "include-java-sources"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-maven-resources"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-microservice-configs"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-microservice-running-configs"); //$NON-NLS-1$
            addArg(profileBuffer, false, "include-binaries"); //$NON-NLS-1$
        } else {
            addArg(profileBuffer, false, "include-java-sources"); //$NON-NLS-1$
            addArg(profileBuffer, false, "include-maven-resources"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-microservice-configs"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-microservice-running-configs"); //$NON-NLS-1$
            addArg(profileBuffer, true, "include-binaries"); //$NON-NLS-1$
        }
        // Unlike needMavenScript, an absent needAssembly value counts as chosen, so assembly
        // packaging is on by default.
        boolean isAssemblyNeeded = msExportChoice.get(ExportChoice.needAssembly) == null
                || isOptionChoosed(ExportChoice.needAssembly);
        addArg(profileBuffer, isAssemblyNeeded, "packaging-and-assembly"); //$NON-NLS-1$
        return profileBuffer;
    }

    @Override
    protected StringBuffer getOtherArgs() {
        StringBuffer otherArgsBuffer = new StringBuffer();
        // Docker host, image name and tag are passed only when an image is built; each null entry
        // is left out. Every appended property ends with a space so that the next one stays a
        // separate argument.
        if (isBuildImage()) {
            String dockerHost = (String) msExportChoice.get(ExportChoice.dockerHost);
            if (dockerHost != null) {
                otherArgsBuffer.append("-Djkube.docker.host=" + dockerHost + " ");
            }
            String imageName = (String) msExportChoice.get(ExportChoice.imageName);
            if (imageName != null) {
                otherArgsBuffer.append("-Dtalend.docker.name=" + imageName + " ");
            }
            String imageTag = (String) msExportChoice.get(ExportChoice.imageTag);
            if (imageTag != null) {
                otherArgsBuffer.append("-Dtalend.docker.tag=" + imageTag + " ");
            }
        }
        // Registry settings depend only on pushImage, not on buildImage, and each null entry is
        // left out.
        if (isOptionChoosed(ExportChoice.pushImage)) {
            String registry = (String) msExportChoice.get(ExportChoice.pushRegistry);
            if (registry != null) {
                otherArgsBuffer.append("-Djkube.docker.push.registry=" + registry + " ");
            }
            String username = (String) msExportChoice.get(ExportChoice.registryUsername);
            if (username != null) {
                otherArgsBuffer.append("-Djkube.docker.push.username=" + username + " ");
            }
            String password = (String) msExportChoice.get(ExportChoice.registryPassword);
            if (password != null) {
                otherArgsBuffer.append("-Djkube.docker.push.password=" + password + " ");
            }
        }
        // Tests are skipped entirely unless executeTests is chosen; when they run, failures do not
        // stop the build. This flag comes last and has no trailing space, which is why the debug
        // flag carries a leading one.
        if (!isOptionChoosed(ExportChoice.executeTests)) {
            otherArgsBuffer.append("-Dmaven.test.skip=true");//$NON-NLS-1$
        } else {
            otherArgsBuffer.append("-Dmaven.test.failure.ignore=true");//$NON-NLS-1$
        }
        // -X turns on Maven debug output whenever CommonsPlugin reports debug mode.
        if (CommonsPlugin.isDebugMode()) {
            otherArgsBuffer.append(" -X"); //$NON-NLS-1$
        }
        return otherArgsBuffer;
    }

    @Override
    protected CreateMavenDataServicePom createServicePom(IProcessor processor, IFile pomFile) {
        CreateMavenDataServiceMicroserviceDockerPom mavenDataServiceMicroserviceDockerPom = new CreateMavenDataServiceMicroserviceDockerPom(processor, pomFile);
        mavenDataServiceMicroserviceDockerPom.setArgumentsMap(getArguments());
        mavenDataServiceMicroserviceDockerPom.setExportContextName(getMicroserviceContextName());
        // Local artifacts are bundled into lib except in CI mode.
        mavenDataServiceMicroserviceDockerPom.setBundleLocalArtifactsInLib(!ProcessorUtilities.isCIMode());
        String assemblyFileName = "assembly.xml"; //$NON-NLS-1$
        // The assembly descriptor is taken from the project's assemblies folder; its existence is
        // not checked here.
        IFile assemblyFile = talendProcessJavaProject.getAssembliesFolder().getFile(assemblyFileName);
        mavenDataServiceMicroserviceDockerPom.setAssemblyFile(assemblyFile);
        return mavenDataServiceMicroserviceDockerPom;
    }
    
    @Override
    public Map<String, Object> getArguments() {
        Map<String, Object> arguments = super.getArguments();
        // These entries are added to the map the parent returns. Because createServicePom passes
        // this map to the POM creator, every Docker POM is built with a UNIX launcher.
        arguments.put("NEED_LAUNCHER", Boolean.TRUE);
        arguments.put("LAUNCHER_NAME", "UNIX");
        return arguments;
    }

    protected String getMavenGoal() {
        String goal = "package";//$NON-NLS-1$
        // Later checks override earlier ones. buildImage true with pushImage false gives install,
        // and pushImage true gives deploy even if buildImage is false.
        if (isBuildImage()) {
            goal = "install"; //$NON-NLS-1$
        }
        if (isPushImage()) {
            goal = "deploy"; //$NON-NLS-1$
        }
        return goal;
    }


}
