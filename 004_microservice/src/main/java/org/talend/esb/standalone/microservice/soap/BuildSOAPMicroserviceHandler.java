/*
 * Builds a standalone SOAP microservice from a data service. prepare generates the service's job
 * files, deletes the OSGi descriptor folders, writes the operation-to-job mapping resource,
 * prepares one OSGi-type build handler per operation job, and then creates the initial pom and the
 * App.java launcher. build runs the rest through the online runner: runOnline installs the
 * component modules, compiles each operation job and jars its classes into the service project's
 * lib/, adds the tRunJob subjob jars, the routines jar and the routines-system jar, and only then
 * runs the inherited Maven build. The jobHandlers list is filled by prepare and read by the build
 * in getOperationNodes() order, so prepare must run first.
 */
package org.talend.esb.standalone.microservice.soap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.SystemException;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.ItemCacheManager;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.esb.standalone.microservice.codegen.StandaloneMicroserviceCodeGenerator;
import org.talend.esb.standalone.microservice.ui.IRunningOnline;
import org.talend.esb.standalone.microservice.ui.MavenOnlineRunner;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.export.BuildDataServiceHandler;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.utils.WSDLUtils;
import org.talend.repository.ui.wizards.exportjob.JavaJobScriptsExportWSWizardPage.JobExportType;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.BuildJobFactory;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Build a <b>SOAP microservice</b> from an existing <i>Data Service (SOAP)</i>.
 *
 * <p>
 * Extends {@link org.talend.repository.services.export.BuildDataServiceHandler} (reusing its generate-and-package
 * machinery) and builds the microservice pom through {@link CreateMavenSOAPMicroservicePom}. The SOAP-specific parts:
 * <ul>
 *   <li>the operation jobs are built with the {@code OSGI} export type and their compiled classes are jarred into the
 *       service project's {@code lib/} folder;</li>
 *   <li>an {@code ms-operations.properties} resource is generated that maps each WSDL operation to the Talend job FQN
 *       handling it;</li>
 *   <li>an {@code App.java} launcher is generated into the service's java source folder.</li>
 * </ul>
 */
public class BuildSOAPMicroserviceHandler extends BuildDataServiceHandler implements IRunningOnline {

    /**
     * The data service being exported; its label, WSDL file and connection settings feed the
     * launcher, and its label and version name the target file in getJobTargetFile.
     */
    private final ServiceItem serviceItem;

    /**
     * Filled by prepare with exactly one handler per operation node, in getOperationNodes() order,
     * and cleared at the start of each prepare. buildAndCopyOperationJobJars pairs entries with
     * nodes by position, so order and count must match the nodes.
     */
    private final List<IBuildJobHandler> jobHandlers = new ArrayList<>();

    /**
     * Context name handed to every operation and subjob handler, to the microservice pom and to
     * the launcher generator, so they all build against the same context.
     */
    private final String msContextName;

    /**
     * Never null once constructed. The same map reaches every operation and subjob build handler,
     * so an option set here (such as esbMetrics) is seen by all of them.
     */
    protected final Map<ExportChoice, Object> msExportChoice;

    /**
     * Raised by switchOffilneAfterRun; build clears it and puts Maven back offline in its finally
     * block.
     */
    private boolean switchBackToOffline = false;

    public BuildSOAPMicroserviceHandler(ServiceItem serviceItem, String processVersion, String contextName,
            Map<ExportChoice, Object> exportChoiceMap) {
        super(serviceItem, processVersion, contextName, exportChoiceMap);

        this.serviceItem = serviceItem;
        msContextName = contextName;
        // A null argument becomes an empty map, so the option checks below can read it without
        // null tests.
        this.msExportChoice = exportChoiceMap != null ? exportChoiceMap : new HashMap<>();

        // Boolean.getBoolean reads JVM system properties, so starting the studio with either
        // property set to "true" turns metrics on. getArguments then adds ESB_METRICS for the pom
        // and job handlers.
        if (Boolean.getBoolean("prometheus.metrics") || Boolean.getBoolean("studio.prometheus.metrics")) {
            this.msExportChoice.put(ExportChoice.esbMetrics, true);
        }

        ProcessorUtilities.setExportConfig("java", null, null);
    }

    /**
     * Checks for the key only: an option mapped to false or null still counts as present here.
     * isBuildImage and isPushImage are stricter.
     */
    protected boolean hasExportChoice(ExportChoice option) {
        return this.msExportChoice.containsKey(option);
    }

    /**
     * Only Boolean.TRUE enables the image build; a missing key, null or Boolean.FALSE all give
     * false.
     */
    protected boolean isBuildImage() {
        return Boolean.TRUE.equals(this.msExportChoice.get(ExportChoice.buildImage));
    }

    protected boolean isPushImage() {
        return Boolean.TRUE.equals(this.msExportChoice.get(ExportChoice.pushImage));
    }

    /**
     * The order matters. generateJobFiles first writes the service resources and the operation
     * mapping. The handlers are then created and prepared. The pom and App.java come after that.
     */
    public void prepare(IProgressMonitor monitor, Map<String, Object> argumentsMap) throws Exception {
        generateJobFiles(monitor);

        // Clearing first keeps a second prepare from appending a second set of handlers, which
        // would shift the index pairing with the operation nodes.
        jobHandlers.clear();
        for (IRepositoryViewObject obj : getOperationNodes()) {
            // Each operation node is expected to wrap a ProcessItem; any other item type fails
            // here with a ClassCastException.
            final ProcessItem processItem = (ProcessItem) obj.getProperty().getItem();
            // operation jobs are built with the OSGi export type
            final IBuildJobHandler h = BuildJobFactory.createBuildJobHandler(processItem, msContextName,
                    processItem.getProperty().getVersion(), msExportChoice, JobExportType.OSGI);
            // The build pairs jobHandlers with the operation nodes by index, so an operation job
            // without a handler stops the build here.
            if (h != null) {
                // getArguments() already holds ESB_METRICS when metrics are enabled, so each
                // operation job is prepared with the same arguments as the service.
                h.prepare(monitor, getArguments());
                jobHandlers.add(h);
            } else {
                throw new IllegalStateException(
                        "SOAP microservice build: no build handler for operation job '" + obj.getLabel() + "'");
            }
        }

        // Runs only after every operation job has a handler, because any missing handler has
        // already thrown above.
        createInitialPom(monitor);
        generateSoapLauncher(monitor);
    }

    /**
     * Supplies the microservice pom variant in place of the plain data-service pom. It carries the
     * same arguments and context name as the jobs, so the pom and the jobs agree on context and
     * metrics.
     */
    protected CreateMavenDataServicePom createServicePom(IProcessor processor, IFile pomFile) {
        final CreateMavenSOAPMicroservicePom p = new CreateMavenSOAPMicroservicePom(processor, pomFile);
        p.setArgumentsMap(getArguments());
        p.setExportContextName(msContextName);
        // Bundle locally-resolved artifacts into lib/ unless running in CI mode.
        p.setBundleLocalArtifactsInLib(!ProcessorUtilities.isCIMode());
        return p;
    }

    protected String getMicroserviceContextName() {
        return this.msContextName;
    }

    /**
     * Adds two steps after the inherited generation: first the OSGi folders are removed, then
     * ms-operations.properties is written. The mapping file sits at the resources root, outside
     * both deleted folders, so the removal cannot touch it.
     */
    @Override
    public IProcessor generateJobFiles(IProgressMonitor monitor) throws Exception {
        IProcessor processor = super.generateJobFiles(monitor);
        removeOsgiServiceResources(monitor);
        writeOperationMapping(monitor);
        return processor;
    }

    /**
     * Removes the generated {@code feature/} and {@code OSGI-INF/blueprint/} folders from this export's service project
     * {@code resources/}, so the OSGi deployment descriptors are not packaged into the standalone microservice.
     */
    private void removeOsgiServiceResources(IProgressMonitor monitor) {
        // Without a service project there is nothing to clean, and the method returns quietly.
        if (getTalendProcessJavaProject() == null) {
            return;
        }
        try {
            // Only the service project's resources folder is touched. The operation-job jars are
            // filtered separately, entry by entry, in addAgreement-free jarDirectory, which skips
            // feature/feature.xml and blueprint.xml.
            IFolder resources = getTalendProcessJavaProject().getResourcesFolder();

            IFolder featureFolder = resources.getFolder("feature");
            if (featureFolder.exists()) {
                featureFolder.delete(IResource.FORCE, monitor);
            }

            IFolder blueprintFolder = resources.getFolder("OSGI-INF/blueprint");
            if (blueprintFolder.exists()) {
                blueprintFolder.delete(IResource.FORCE, monitor);
            }
        } catch (CoreException e) {
            // A failed delete is reported and swallowed, so the export goes on with the folders
            // possibly still present.
            ExceptionHandler.process(new SystemException("Failed to remove OSGi resources", e));
        }
    }

    /**
     * Hands this handler to the online runner as an IRunningOnline. The finally block restores
     * Maven offline state only if switchOffilneAfterRun was called. The flag is reset before the
     * restore so a later build starts clean, and the restore also happens when the run throws.
     */
    @Override
    public void build(IProgressMonitor monitor) throws Exception {
        try {
            MavenOnlineRunner.getInstance().runInOnlineMode(this, monitor);
        } finally {
            if (switchBackToOffline) {
                switchBackToOffline = false;
                CommonsPlugin.setMavenOfflineState(true);
            }
        }
    }

    /**
     * The order is required. The component modules must be installed, and lib/ must hold the
     * operation, subjob and routines jars, before super.build starts Maven, because the service
     * pom resolves those jars from lib/.
     */
    @Override
    public void runOnline(IProgressMonitor monitor) throws Exception {
        // install the component-library modules the operation jobs need.
        installRequiredModules(monitor);
        // build the operation-job jars and copy them into the service project's lib/ before mvn runs.
        buildAndCopyOperationJobJars(monitor);
        super.build(monitor);
    }

    /**
     * Install every {@link ModuleNeeded} the service's operation jobs depend on, using the
     * {@link ILibraryManagerService}.
     */
    private void installRequiredModules(IProgressMonitor monitor) {
        // The library manager is mandatory here: a missing service stops the build instead of
        // letting Maven fail later on unresolved component libraries.
        final ILibraryManagerService librairesManagerService = (ILibraryManagerService) GlobalServiceRegister.getDefault()
                .getService(ILibraryManagerService.class);
        if (librairesManagerService == null) {
            throw new IllegalStateException(
                    "SOAP microservice build: library manager service unavailable (needed to install the component "
                            + "libraries the service POM depends on).");
        }
        // The LinkedHashSet drops duplicate modules that several operation jobs share and keeps
        // the order the collector returned them in.
        Set<ModuleNeeded> modulesNeeded = new LinkedHashSet<>(
                CreateMavenSOAPMicroservicePom.collectComponentModules(getOperationNodes()));
        librairesManagerService.installModules(modulesNeeded, monitor);
    }

    /**
     * Only records the request; the actual switch back to offline happens in build's finally
     * block.
     */
    @Override
    public void switchOffilneAfterRun() {
        switchBackToOffline = true;
    }

    /**
     * Build each operation job and jar its compiled {@code classes/} into the service project's {@code lib/} folder as
     * {@code <artifactId>-<version>.jar}, then add the subjob, routines and routines-system jars.
     */
    protected void buildAndCopyOperationJobJars(IProgressMonitor monitor) throws Exception {
        // Without the service project there is no lib/ folder to write to, so the build stops.
        if (getTalendProcessJavaProject() == null) {
            throw new IllegalStateException("SOAP microservice build: service Talend project is null");
        }
        // An empty list means prepare found no operation nodes or was never called; building would
        // produce a service with no operation code.
        if (jobHandlers.isEmpty()) {
            // fail clearly instead of building an empty service.
            throw new IllegalStateException(
                    "SOAP microservice build: no operation-job handlers were prepared (no operations reference a job?)");
        }

        // lib/ sits at the root of the service project, found through the resources folder's
        // owning project, not inside resources/.
        IProject serviceProject = getTalendProcessJavaProject().getResourcesFolder().getProject();
        IFolder libFolder = serviceProject.getFolder("lib");
        if (!libFolder.exists()) {
            // FORCE with local=true creates the folder on disk and in the workspace even if the
            // two are out of sync.
            libFolder.create(IResource.FORCE, true, monitor);
        }

        IRunProcessService runProcessService = CorePlugin.getDefault().getRunProcessService();

        final List<IRepositoryViewObject> operationNodes = getOperationNodes();
        // Handlers and operation nodes are paired by index: prepare() added exactly one handler per
        // node, in the order getOperationNodes() returns them.
        for (int i = 0; i < jobHandlers.size() && i < operationNodes.size(); i++) {
            IBuildJobHandler handler = jobHandlers.get(i);
            IRepositoryViewObject node = operationNodes.get(i);
            String artifactId = PomIdsHelper.getJobArtifactId(node.getProperty());
            String artifactVersion = PomIdsHelper.getJobVersion(node.getProperty());
            // The name follows the artifactId-version.jar form. For example, artifactId "getorder"
            // with version "0.1.0" gives lib/getorder-0.1.0.jar, which is the file the pom's
            // system-scope dependency expects.
            String jarName = artifactId + "-" + artifactVersion + ".jar";

            handler.build(monitor); // compile the job project (classes/)

            // directly jar this job's compiled classes/.
            IProject jobProject = null;
            File classesDirFile = null;
            // The job's own Maven project is looked up from the node's property; its
            // target/classes is where handler.build wrote the compiled classes.
            ITalendProcessJavaProject jobPrj = runProcessService.getTalendJobJavaProject(node.getProperty());
            if (jobPrj != null) {
                jobProject = jobPrj.getResourcesFolder().getProject();
                IFolder targetFolder = jobProject.getFolder("target");
                // The refresh makes the workspace see the classes the build wrote to disk; without it
                // exists() can report false.
                targetFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                IFolder classes = targetFolder.getFolder("classes");
                // getLocation() is null for a resource with no local file-system location, so both
                // checks guard the toFile() call.
                if (classes.exists() && classes.getLocation() != null) {
                    classesDirFile = classes.getLocation().toFile();
                }
            }
            // Unlike the subjob path, a missing classes folder for an operation job is fatal. The
            // message carries describeJobOutput's listing of the handler target and target/ so the
            // cause can be seen.
            if (classesDirFile == null || !classesDirFile.isDirectory()) {
                throw new IllegalStateException(
                        "SOAP microservice build: compiled classes not found for operation job '" + node.getLabel()
                                + "'. The system-scope dependency in the service POM will not resolve.\n"
                                + describeJobOutput(handler, runProcessService, node, monitor));
            }
            File jobJar = libFolder.getLocation().append(jarName).toFile();
            // FileOutputStream truncates any existing jar of the same name, so a rebuild replaces
            // the earlier jar instead of appending to it.
            jarDirectory(classesDirFile, jobJar);
        }

        // ensure the subjob jars referenced by tRunJob are in lib/ before mvn runs.
        buildAndCopySubjobJars(libFolder, runProcessService, monitor);

        // copy the routines jar from the local Maven repository into lib/.
        copyRoutinesJar(libFolder, monitor);

        // routines.system.* runtime classes bundled as talend-routines-system.jar in lib/.
        copyRoutinesSystemJar(libFolder, monitor);

        // The jars were written with java.io, not the workspace API, so lib/ is refreshed one
        // level deep to make the workspace see them.
        libFolder.refreshLocal(IResource.DEPTH_ONE, monitor);
    }

    /**
     * Copy the {@code org.talend.designer.routines.provider} bundle (the {@code routines.system.*} runtime classes) into
     * {@code lib/talend-routines-system.jar}: a jar bundle is copied as is, an expanded bundle directory is jarred.
     */
    private void copyRoutinesSystemJar(IFolder libFolder, IProgressMonitor monitor) throws Exception {
        // The routines.system.* classes come from this runtime bundle, not from a project, so it
        // is located through the running OSGi platform.
        org.osgi.framework.Bundle routinesProvider = org.eclipse.core.runtime.Platform
                .getBundle("org.talend.designer.routines.provider");
        if (routinesProvider == null) {
            throw new IllegalStateException("SOAP microservice build: bundle org.talend.designer.routines.provider "
                    + "not found (needed for routines.system.* runtime classes).");
        }
        // FileLocator returns an Optional; an empty result means the bundle has no file location
        // and the build stops.
        java.io.File bundleFile = org.eclipse.core.runtime.FileLocator.getBundleFileLocation(routinesProvider)
                .orElseThrow(() -> new IllegalStateException(
                        "SOAP microservice build: could not locate routines.provider bundle file."));
        java.io.File dest = libFolder.getLocation().append("talend-routines-system.jar").toFile();
        // The bundle may be installed as a jar or unpacked as a folder. Either way,
        // lib/talend-routines-system.jar ends up as a jar, copied or built from the folder.
        if (bundleFile.isFile()) {
            // packaged bundle: copy the jar as is.
            java.nio.file.Files.copy(bundleFile.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else if (bundleFile.isDirectory()) {
            // expanded bundle directory: jar its contents.
            jarDirectory(bundleFile, dest);
        } else {
            throw new IllegalStateException(
                    "SOAP microservice build: routines.provider bundle file is neither jar nor dir: "
                            + bundleFile.getAbsolutePath());
        }
    }

    // Copy the routines jar from the local Maven repository into the service project lib/; fails if
    // the jar is not found there.
    private void copyRoutinesJar(IFolder libFolder, IProgressMonitor monitor) throws Exception {
        // The source path is built from Maven repository layout. For example, groupId
        // "org.example.code" and version "8.0.1" resolve to
        // <localRepo>/org/example/code/routines/8.0.1/<jarName>.
        String groupId = PomIdsHelper.getCodesGroupId("code");
        String artifactVersion = PomIdsHelper.getCodesVersion();
        String jarName = CreateMavenSOAPMicroservicePom.getRoutinesJarName(artifactVersion);
        String localRepo = MavenPlugin.getMaven().getLocalRepositoryPath();
        File src = new File(localRepo,
                groupId.replace('.', '/') + "/routines/" + artifactVersion + "/" + jarName);
        // The routines jar must already be installed in the local repository; it is not built
        // here.
        if (!src.isFile()) {
            throw new IllegalStateException("SOAP microservice build: routines jar not found at "
                    + src.getAbsolutePath() + " (needed by the operation jobs).");
        }
        File dest = libFolder.getLocation().append(jarName).toFile();
        // REPLACE_EXISTING overwrites a routines jar left in lib/ by an earlier export.
        java.nio.file.Files.copy(src.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Build and copy jars for job-as-subjob dependencies (tRunJob references).
     *
     * <p>
     * We iterate each operation job's process {@code .item} NodeType list, find tRunJob components, and for each subjob
     * reference we build the job and jar its compiled classes into {@code lib/}.
     */
    private void buildAndCopySubjobJars(IFolder libFolder, IRunProcessService runProcessService,
            IProgressMonitor monitor) throws Exception {
        // One set shared by all operation jobs and by the recursion, so each subjob id is built at
        // most once per export.
        Set<String> processedSubjobIds = new HashSet<>();
        for (IRepositoryViewObject node : getOperationNodes()) {
            collectAndBuildSubjobs(node.getProperty(), libFolder, runProcessService, processedSubjobIds, monitor);
        }
    }

    /**
     * Walks one job's components, builds each tRunJob target into lib/, then recurses into that
     * subjob. A property whose item or process is null contributes nothing.
     */
    private void collectAndBuildSubjobs(Property operationJobProperty, IFolder libFolder,
            IRunProcessService runProcessService, Set<String> processedSubjobIds, IProgressMonitor monitor)
            throws Exception {
        ProcessItem operationProcessItem = (ProcessItem) operationJobProperty.getItem();
        if (operationProcessItem == null || operationProcessItem.getProcess() == null) {
            return;
        }

        ProcessType processType = operationProcessItem.getProcess();
        // The node list is untyped, so entries that are not NodeType are skipped instead of cast.
        for (Object nodeObj : processType.getNode()) {
            if (!(nodeObj instanceof NodeType)) {
                continue;
            }

            NodeType nodeType = (NodeType) nodeObj;
            if (!"tRunJob".equals(nodeType.getComponentName())) {
                continue;
            }

            // One tRunJob can reference several jobs through a semicolon-separated value, so each
            // id is handled in turn.
            List<String> subjobProcessIds = getSubjobProcessIds(nodeType);
            for (String subjobProcessId : subjobProcessIds) {
                // Use process ID as key to avoid redundant builds when same subjob is used in multiple places
                // processedSubjobIds is shared across all operation jobs and the recursion, so a subjob
                // id reached from several tRunJob nodes is handled once. This also stops the
                // recursion if two jobs reference each other.
                if (!processedSubjobIds.add(subjobProcessId)) {
                    continue; // Already processed
                }

                try {
                    // Get the ProcessItem directly by process ID
                    ProcessItem subjobProcessItem = ItemCacheManager.getProcessItem(subjobProcessId);
                    // An unresolved id is reported and skipped, not fatal. It stays in
                    // processedSubjobIds, so later references to it are skipped silently.
                    if (subjobProcessItem == null) {
                        ExceptionHandler.process(new SystemException(
                                "SOAP microservice build: subjob not found for tRunJob reference: " + subjobProcessId));
                        continue;
                    }

                    String artifactId = PomIdsHelper.getJobArtifactId(subjobProcessItem.getProperty());
                    String artifactVersion = PomIdsHelper.getJobVersion(subjobProcessItem.getProperty());
                    String jarName = artifactId + "-" + artifactVersion + ".jar";
                    // The jar is named artifactId-version.jar, like the operation jobs, so the pom
                    // can reference subjob jars in the same way.
                    File libJarFile = libFolder.getLocation().append(jarName).toFile();
                    // A jar left by an earlier build is replaced, so an edited subjob is rebuilt below
                    // and its own subjobs are followed.
                    if (libJarFile.exists()) {
                        libJarFile.delete();
                    }

                    // Build the subjob and jar its compiled classes
                    IBuildJobHandler subjobHandler = BuildJobFactory.createBuildJobHandler(subjobProcessItem,
                            msContextName, subjobProcessItem.getProperty().getVersion(), msExportChoice,
                            JobExportType.OSGI);

                    // With no handler, no jar is written, but the recursion below still follows
                    // the subjob's own tRunJob references.
                    if (subjobHandler != null) {
                        subjobHandler.prepare(monitor, getArguments());
                        subjobHandler.build(monitor);

                        ITalendProcessJavaProject jobPrj = runProcessService.getTalendJobJavaProject(subjobProcessItem.getProperty());
                        File classesDirFile = null;
                        if (jobPrj != null) {
                            IProject jobProject = jobPrj.getResourcesFolder().getProject();
                            IFolder targetFolder = jobProject.getFolder("target");
                            // The refresh is needed here for the same reason as with the operation
                            // jobs: the build wrote classes/ outside the workspace API.
                            targetFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                            IFolder classes = targetFolder.getFolder("classes");
                            if (classes.exists() && classes.getLocation() != null) {
                                classesDirFile = classes.getLocation().toFile();
                            }
                        }
                        // A subjob whose classes are not found leaves no jar in lib/ and raises no
                        // error at this point.
                        if (classesDirFile != null && classesDirFile.isDirectory()) {
                            jarDirectory(classesDirFile, libJarFile);
                        }
                    }

                    // Recursively process nested subjobs (subjobs referencing other subjobs)
                    collectAndBuildSubjobs(subjobProcessItem.getProperty(), libFolder, runProcessService,
                            processedSubjobIds, monitor);
                } catch (Exception e) {
                    // Maven would run with this subjob's jar missing from lib/, so the build stops.
                    throw new IllegalStateException(
                            "SOAP microservice build: subjob " + subjobProcessId + " could not be built", e);
                }
            }
        }
    }

    /**
     * Extract process IDs from a tRunJob NodeType component, read from the first non-blank of the
     * PROCESS:PROCESS_TYPE_PROCESS and PROCESS_TYPE_PROCESS parameters (semicolon-separated).
     *
     * @return a list of process IDs found in this tRunJob component, empty if none.
     */
    private static List<String> getSubjobProcessIds(NodeType nodeType) {
        // The qualified parameter name is tried first; the plain PROCESS_TYPE_PROCESS is read only
        // when the first is absent or blank.
        final String[] parameterNames = new String[] { "PROCESS:PROCESS_TYPE_PROCESS", "PROCESS_TYPE_PROCESS" };
        String value = firstNonBlankParameterValue(nodeType, parameterNames);
        if (StringUtils.isBlank(value)) {
            return new ArrayList<>();
        }

        List<String> processIds = new ArrayList<>();
        // Blank tokens are dropped and the rest trimmed. For example, "id1;;id2 " splits into
        // "id1", "" and "id2 ", giving ["id1", "id2"].
        String[] tokens = value.split(";");
        for (String token : tokens) {
            if (StringUtils.isNotBlank(token)) {
                processIds.add(token.trim());
            }
        }
        return processIds;
    }

    /**
     * Returns the value of the first listed parameter that exists with a non-blank value, or null
     * when none does.
     */
    private static String firstNonBlankParameterValue(NodeType node, String... parameterNames) {
        for (String parameterName : parameterNames) {
            ElementParameterType elementParameter = findElementParameterByName(node, parameterName);
            if (elementParameter != null && StringUtils.isNotBlank(elementParameter.getValue())) {
                return elementParameter.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first parameter whose name matches exactly; each element is cast to
     * ElementParameterType, so a list holding another type would throw.
     */
    private static ElementParameterType findElementParameterByName(NodeType node, String parameterName) {
        if (node == null) {
            return null;
        }
        List<?> parameters = node.getElementParameter();
        for (Object candidate : parameters) {
            ElementParameterType elementParameter = (ElementParameterType) candidate;
            if (parameterName.equals(elementParameter.getName())) {
                return elementParameter;
            }
        }
        return null;
    }

    /**
     * Missing parent folders are created first. try-with-resources closes the stream, which writes
     * the jar's central directory; without the close the jar would be incomplete.
     */
    private static void jarDirectory(File sourceDir, File jarFile) throws Exception {
        File parent = jarFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile))) {
            addJarEntries(sourceDir, sourceDir, jos);
        }
    }

    /**
     * listFiles() returns null for a non-directory or on an I/O error; that folder then adds no
     * entries.
     */
    private static void addJarEntries(File rootDir, File current, JarOutputStream jos) throws Exception {
        File[] files = current.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The entry name is the path relative to the jar root, with forward slashes. For
            // example, root .../classes/ and file .../classes/a/B.class give "a/B.class", as jar
            // entries require.
            String entryName = rootDir.toURI().relativize(file.toURI()).getPath();
            // Only the two exact file paths are skipped. Other files under feature/ or
            // OSGI-INF/blueprint/, and the folder entries themselves, are still added.
            if (isOsgiServiceResource(entryName)) {
                // Keep Karaf/Blueprint resources out of the microservice jar.
                continue;
            }
            if (file.isDirectory()) {
                // Folder entries must end in "/" to be read as directories in the jar; the
                // relativized URI of a folder normally ends in one already.
                if (!entryName.endsWith("/")) {
                    entryName = entryName + "/";
                }
                JarEntry dirEntry = new JarEntry(entryName);
                jos.putNextEntry(dirEntry);
                jos.closeEntry();
                addJarEntries(rootDir, file, jos);
            } else {
                JarEntry entry = new JarEntry(entryName);
                jos.putNextEntry(entry);
                try (java.io.InputStream fis = new java.io.BufferedInputStream(new FileInputStream(file))) {
                    // Each file is streamed through an 8 KiB buffer, so large class or resource
                    // files are never read into memory whole.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = fis.read(buffer)) != -1) {
                        jos.write(buffer, 0, count);
                    }
                }
                jos.closeEntry();
            }
        }
    }

    /**
     * Matches the descriptor files that removeOsgiServiceResources deletes as folders from the
     * service project, so bundle-style deployment files stay out of the job jars.
     */
    private static boolean isOsgiServiceResource(String entryName) {
        return "feature/feature.xml".equals(entryName) || "OSGI-INF/blueprint/blueprint.xml".equals(entryName);
    }

    /**
     * Describes the handler's job target file and the job project's {@code target/} contents, for the error message
     * thrown when an operation job's compiled classes cannot be found.
     */
    private String describeJobOutput(IBuildJobHandler h, IRunProcessService runProcessService,
            IRepositoryViewObject node, IProgressMonitor monitor) {
        // Builds only an error-message fragment. Every step catches its own exceptions, so the
        // diagnostics never replace the original failure being reported.
        StringBuilder sb = new StringBuilder();
        try {
            IFile handlerTarget = h.getJobTargetFile();
            sb.append("  handler.getJobTargetFile() = ")
                    .append(handlerTarget == null ? "null"
                            : handlerTarget.getLocation() + " [exists=" + handlerTarget.exists() + "]")
                    .append('\n');
        } catch (Exception e) {
            sb.append("  handler.getJobTargetFile() threw ").append(e).append('\n');
        }
        try {
            ITalendProcessJavaProject jobTalendProject = runProcessService
                    .getTalendJobJavaProject(node.getProperty());
            if (jobTalendProject == null) {
                sb.append("  job Maven project = null");
                return sb.toString();
            }
            IProject project = jobTalendProject.getResourcesFolder().getProject();
            sb.append("  job Maven project = ").append(project.getLocation()).append('\n');
            IFolder targetFolder = project.getFolder("target");
            if (!targetFolder.exists()) {
                sb.append("  target/ does not exist");
                return sb.toString();
            }
            // A one-level refresh is enough to list target/'s direct children as they are on disk,
            // including output the workspace has not seen yet.
            targetFolder.refreshLocal(IResource.DEPTH_ONE, monitor);
            sb.append("  target/ contents:");
            for (IResource m : targetFolder.members()) {
                sb.append("\n    ").append(m.getName()).append(m instanceof IFolder ? "/" : "");
            }
        } catch (Exception e) {
            sb.append("  (diagnostic failed: ").append(e).append(')');
        }
        return sb.toString();
    }

    /**
     * Name of the resource, written into the service's resources folder, that maps each WSDL operation name to the
     * fully-qualified class name of the Talend job implementing it.
     */
    static final String OPERATION_MAPPING_FILE = "ms-operations.properties";

    /**
     * Writes ms-operations.properties into the service resources; without a service project the
     * method does nothing.
     */
    private void writeOperationMapping(IProgressMonitor monitor) throws Exception {
        if (getTalendProcessJavaProject() == null) {
            return;
        }
        // The technical label is lower-cased because it forms the first package segment of each
        // job class name.
        String projectLabel = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel().toLowerCase();
        // Map job LABEL -> fully-qualified job class name: {project}.{jobFolder}.{label}, where
        // jobFolder = (label_version_underscored).toLowerCase().
        Map<String, String> jobLabelToFqn = new java.util.HashMap<>();
        for (IRepositoryViewObject node : getOperationNodes()) {
            String label = node.getLabel();
            // For example, label "GetOrder", version "0.1" and project "proj" give folder
            // "getorder_0_1" and FQN "proj.getorder_0_1.GetOrder". Only the folder part is
            // lower-cased; the class keeps the label's case.
            String version = node.getProperty().getVersion().replace('.', '_');
            String folder = (label + "_" + version).toLowerCase();
            jobLabelToFqn.put(label, projectLabel + "." + folder + "." + label);
        }

        Properties mapping = new Properties();
        // Each operation is resolved through jobLabelToFqn. Operations with a null name or null
        // job label are left out of the file.
        for (Map.Entry<String, String> e : getOperationToJobMap().entrySet()) {
            String operation = e.getKey();
            String jobLabel = e.getValue();
            if (operation != null && jobLabel != null) {
                // Resolve the Java FQN for this operation's job; fall back to the raw label if the
                // operation references a job not among this export's operation nodes.
                String fqn = jobLabelToFqn.get(jobLabel);
                mapping.setProperty(operation, fqn != null ? fqn : jobLabel);
            }
        }
        // Properties.store writes ISO-8859-1 with escapes plus a comment and timestamp header. The
        // bytes go through the workspace API so the resource stays in sync with the workspace.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        mapping.store(out, "WSDL operation -> Talend job FQN for SOAP microservice dispatch (QAPPINT-2186)");

        IFolder resDir = getTalendProcessJavaProject().getResourcesFolder();
        IFile target = resDir.getFile(OPERATION_MAPPING_FILE);
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(out.toByteArray());
        // setContents rewrites an existing file and create makes a new one; IResource.FORCE makes
        // both go ahead even if the workspace and disk disagree.
        if (target.exists()) {
            target.setContents(in, IResource.FORCE, monitor);
        } else {
            target.create(in, IResource.FORCE, monitor);
        }
    }

    /** Generate the App.java bootstrap into the service's java source dir. */
    protected void generateSoapLauncher(IProgressMonitor monitor) throws Exception {
        if (getTalendProcessJavaProject() == null) {
            return;
        }

        // The logging flag and the WS-Security mode come from the service connection, so the
        // launcher reflects the service's own settings.
        boolean enableCxfMessageLogging = isMsLogMessagesEnabled();
        String wsSecurityOption = getWsSecurityMode();
        // App's package is the job group id.
        String groupId = PomIdsHelper.getJobGroupId(serviceItem.getProperty());
        String serviceName = serviceItem.getProperty().getLabel();
        // These defaults, derived from the service label, stay in effect when the WSDL file is
        // missing or cannot be parsed.
        String portName = serviceName;
        String targetNamespace = "http://www.example.com";
        String wsdlUrl = serviceName + ".wsdl";
        String servicePort = serviceName;

        // Resolve the real WSDL targetNamespace/serviceName/portName/wsdlUrl.
        IFile wsdlFile = WSDLUtils.getWsdlFile(serviceItem);
        if (wsdlFile != null && wsdlFile.exists()) {
            wsdlUrl = wsdlFile.getName();
            try {
                Definition definition = WSDLUtils.getDefinition(wsdlFile);
                if (definition.getTargetNamespace() != null) {
                    targetNamespace = definition.getTargetNamespace();
                }
                Map<?, ?> services = definition.getServices();
                if (services != null && !services.isEmpty()) {
                    // Only the first service in the WSDL's service map is used, and below only its
                    // first port, in the map's iteration order.
                    Service wsdlService = (Service) services.values().iterator().next();
                    if (wsdlService.getQName() != null) {
                        if (wsdlService.getQName().getLocalPart() != null) {
                            serviceName = wsdlService.getQName().getLocalPart();
                        }
                        // A non-empty namespace on the service QName takes precedence over the
                        // definition's targetNamespace read just above.
                        String nsUri = wsdlService.getQName().getNamespaceURI();
                        if (nsUri != null && !nsUri.isEmpty()) {
                            targetNamespace = nsUri;
                        }
                    }
                    Map<?, ?> ports = wsdlService.getPorts();
                    if (ports != null && !ports.isEmpty()) {
                        Port port = (Port) ports.values().iterator().next();
                        if (port.getName() != null && !port.getName().isEmpty()) {
                            portName = port.getName();
                        }
                        for (Object el : port.getExtensibilityElements()) {
                            if (el instanceof SOAPAddress) {
                                String path = ((SOAPAddress) el).getLocationURI();
                                // The last path segment becomes servicePort. For example,
                                // "/services/OrderService" gives "OrderService". With a trailing
                                // slash the first cut is empty, so one trailing slash is removed
                                // and the cut retried; if that is still empty, the port name or
                                // "ServicePort" is used.
                                servicePort = path.substring(path.lastIndexOf('/') + 1);
                                if (servicePort == null || servicePort.trim().isEmpty()) {
                                    String parsedPath = path.replaceAll("/$", "");
                                    servicePort = parsedPath
                                            .substring(parsedPath.lastIndexOf('/') + 1);
                                    if (servicePort == null || servicePort.trim().isEmpty()) {
                                        servicePort = (portName != null && !portName.isEmpty()) ? portName
                                                : "ServicePort";
                                    }
                                }
                                // Only the first SOAPAddress on the port is read.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors are reported and swallowed; the launcher is still generated with
                // whatever values were resolved before the failure, plus the defaults.
                ExceptionHandler.process(e);
            }
        }

        // The values are passed by position in this order. Reordering the list changes which value
        // each position carries into the generator.
        Vector emf_argument = new Vector(Arrays.asList(groupId, serviceName, portName, targetNamespace, wsdlUrl,
                servicePort, enableCxfMessageLogging, wsSecurityOption));
        StandaloneMicroserviceCodeGenerator gen = new StandaloneMicroserviceCodeGenerator(emf_argument,
                serviceItem.getProperty().getLabel(), msContextName);
        String content = gen.generateProcessCode();

        // An empty result means generation failed without throwing; it is turned into an error so
        // an empty App.java is never written.
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalStateException(
                    "Failed to generate the App.java SOAP microservice launcher from template "
                            + "standalone_microservice_app_soap.javajet \u2014 see the error log for the JET failure.");
        }

        // App.java goes into a "java" folder that is a sibling of the resources folder; the cast
        // assumes the resources folder's parent is a folder, not a project.
        IFolder resourcesFolder = getTalendProcessJavaProject().getResourcesFolder();
        IContainer parentFolder = resourcesFolder.getParent();
        IFolder javaSrcFolder = ((IFolder) parentFolder).getFolder("java");
        if (!javaSrcFolder.exists()) {
            javaSrcFolder.create(IResource.FORCE, true, monitor);
        }
        // The group id becomes the package path. For example, "org.example.svc" places the
        // launcher at java/org/example/svc/App.java.
        IFolder packageFolder = createPackageFolders(javaSrcFolder, groupId, monitor);
        IFile appFile = packageFolder.getFile("App.java");
        // The generated source is written as UTF-8 bytes.
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(content.getBytes("UTF-8"));
        if (appFile.exists()) {
            appFile.setContents(in, IResource.FORCE, monitor);
        } else {
            appFile.create(in, IResource.FORCE, monitor);
        }
    }

    /**
     * True only when the service connection's MS.LogMessages additional info reads as true; it
     * switches on message logging in the generated launcher.
     */
    private boolean isMsLogMessagesEnabled() {
        return SoapMicroserviceUtil.getAdditionalInfoAsBoolean(SoapMicroserviceUtil.getServiceConnection(serviceItem),
                "MS.LogMessages");
    }

    private String getWsSecurityMode() {
        return SoapMicroserviceUtil.getWsSecurityMode(SoapMicroserviceUtil.getServiceConnection(serviceItem));
    }

    /**
     * Creates any missing folder for each dot-separated segment, in order, and returns the deepest
     * folder.
     */
    private static IFolder createPackageFolders(IFolder sourceFolder, String packageName, IProgressMonitor monitor)
            throws CoreException {
        IFolder current = sourceFolder;
        for (String segment : packageName.split("\\.")) {
            current = current.getFolder(segment);
            if (!current.exists()) {
                current.create(IResource.FORCE, true, monitor);
            }
        }
        return current;
    }

    /**
     * Builds the Maven profile list for the microservice build. The docker profile is added only
     * for an image build, and packaging-and-assembly follows the needAssembly option. -U is
     * appended after the profiles so Maven re-checks updated dependencies.
     */
    protected StringBuffer getProfileArgs() {
        StringBuffer profiles = new StringBuffer();
        profiles.append("-P");
        profiles.append(" ");
        addArg(profiles, true, true, "default-settings");
        // the `docker` profile is only activated when building an image.
        if (isOptionChoosed(ExportChoice.buildImage)) {
            addArg(profiles, true, "docker");
        }
        addArg(profiles, false, "include-java-sources");
        addArg(profiles, false, "include-maven-resources");
        addArg(profiles, false, "include-microservice-configs");
        addArg(profiles, true, "include-microservice-running-configs");
        addArg(profiles, true, "include-binaries");
        addArg(profiles, isOptionChoosed(ExportChoice.needAssembly), "packaging-and-assembly");
        profiles.append(" ").append("-U");
        return profiles;
    }

    protected StringBuffer getOtherArgs() {
        StringBuffer otherArgs = new StringBuffer();
        // Without executeTests, tests are not compiled or run; with it they run, but failures do
        // not stop the build.
        if (!isOptionChoosed(ExportChoice.executeTests)) {
            otherArgs.append("-Dmaven.test.skip=true");
        } else {
            otherArgs.append("-Dmaven.test.failure.ignore=true"); // don't interrupt build if test failed
        }

        // In debug mode Maven runs with -X for full debug output.
        if (CommonsPlugin.isDebugMode()) {
            otherArgs.append(" -X");
        }

        return otherArgs;
    }

    @Override
    public Map<String, Object> getArguments() {
        // Adds to the map the superclass returns; ESB_METRICS is added when esbMetrics is chosen
        // and never removed here.
        Map<String, Object> original = super.getArguments();
        if (isOptionChoosed(ExportChoice.esbMetrics)) {
            original.put("ESB_METRICS", Boolean.TRUE);
        }
        return original;
    }

    /**
     * The expected name is the lower-cased job jar name for the service label and version, with
     * .zip for an assembly build and .jar otherwise. Returns null when the target folder or the
     * file is missing.
     */
    public IFile getJobTargetFile() {
        IFolder targetFolder = this.getTargetFolder();
        if (targetFolder == null) {
            return null;
        }
        String simpleFileName = JavaResourcesHelper
                .getJobJarName(this.serviceItem.getProperty().getLabel(), this.serviceItem.getProperty().getVersion())
                .toLowerCase();
        String suffix = isOptionChoosed(ExportChoice.needAssembly) ? ".zip" : ".jar";
        try {
            // Maven writes the artifact outside the workspace API, so target/ is refreshed before
            // exists() is checked; a failed refresh is only reported.
            targetFolder.refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
        IFile file = targetFolder.getFile(simpleFileName + suffix);
        return file.exists() ? file : null;
    }
}
