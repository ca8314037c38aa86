/*
 * Builds the Maven pom for a standalone SOAP microservice made from a repository service item,
 * then writes the files that pom's build needs into the job's Java project. create fills a new
 * Model with the job coordinates and an ordered dependency list: the operation jobs and their
 * tRunJob subjobs, the jobs' component modules, routines, registry-driven runtime artifacts,
 * metrics jars, and optional WS-Security and message-logging artifacts. It then adds repositories,
 * profiles and plugins, saves the pom and calls afterCreate. The lib-mode flag must be set before
 * create; it turns job and routines dependencies into system-scope jars under lib/. The dependency
 * registry is parsed once into static fields shared by every instance, and afterCreate writes
 * configs, scripts, job info and metrics jars unless only the pom is wanted.
 */
package org.talend.esb.standalone.microservice.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.maven.model.Activation;
import org.apache.maven.model.Build;
import org.apache.maven.model.BuildBase;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Exclusion;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Profile;
import org.apache.maven.model.Repository;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.generation.JavaUtils;
import org.talend.commons.utils.resource.UpdatesHelper;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IESBService;
import org.talend.core.ILibraryManagerService;
import org.talend.core.ILibraryManagerUIService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IContext;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.routines.IRoutinesProvider;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGitInfoService;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.process.LastGenerationInfo;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.maven.template.ETalendMavenVariables;
import org.talend.designer.maven.template.MavenTemplateManager;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.ItemCacheManager;
import org.talend.esb.standalone.microservice.maven.creator.MicroservicePomHelper;
import org.talend.librariesmanager.model.ModulesNeededProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceConnection;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.model.services.ServiceOperation;
import org.talend.repository.services.model.services.ServicePort;
import org.talend.repository.ui.utils.Log4jPrefsSettingManager;
import org.talend.repository.utils.EsbConfigUtils;
import org.talend.repository.utils.JobContextUtils;

/**
 * Relies on members inherited from CreateMavenDataServicePom (createModel, configModel,
 * checkPomProperty, isOptionChecked, getTalendJobJavaProject, the super addProperties and
 * afterCreate) and adds the SOAP microservice specifics on top of them.
 */
@SuppressWarnings("restriction")
public class CreateMavenSOAPMicroservicePom extends CreateMavenDataServicePom {

    private static final Logger LOGGER = Logger.getLogger(CreateMavenSOAPMicroservicePom.class);

    /**
     * Keys of the lines that rewriteApplicationProperties appends to
     * config/application.properties; each key is written with the value of its matching _DEFAULT
     * constant, or with a computed value.
     */
    private static final String APP_PROP_LOG_MESSAGES = "log.messages";

    /**
     * The prometheus key is not appended at the end; insertPrometheusEnabledAfterJavaInfo places
     * it directly under the management.info.java.enabled line of the template.
     */
    private static final String APP_PROP_PROMETHEUS_ENABLED = "management.endpoint.prometheus.enabled";
    private static final String APP_PROP_MANAGEMENT_INFO_JAVA_ENABLED = "management.info.java.enabled";

    private static final String APP_PROP_SECURITY_MODE = "security.mode";
    private static final String APP_PROP_SECURITY_USERNAME = "security.user.name";
    private static final String APP_PROP_SECURITY_PASSWORD = "security.user.password";
    /**
     * Values use the Spring placeholder form ${ENV_VAR:default}, so they are resolved when the
     * service starts, not when the pom is built; #{null} is a SpEL expression, so an unset
     * variable yields null instead of an empty string.
     */
    private static final String APP_PROP_SECURITY_USERNAME_DEFAULT = "${MS_SECURITY_USER_NAME:#{null}}";
    private static final String APP_PROP_SECURITY_PASSWORD_DEFAULT = "${MS_SECURITY_USER_PASSWORD:#{null}}";
    private static final String APP_PROP_SAML_SIGNATURE_PROPERTIES = "security.saml.signature.properties";
    /**
     * The SAML defaults point at config/ paths, where writeSamlSignatureProperties and
     * writeSamlPolicy place these files in saml mode.
     */
    private static final String APP_PROP_SAML_SIGNATURE_PROPERTIES_DEFAULT = "${MS_SECURITY_SAML_SIGNATURE_PROPERTIES:config/saml-signature.properties}";
    private static final String APP_PROP_SAML_POLICY = "security.saml.policy";
    private static final String APP_PROP_SAML_POLICY_DEFAULT = "${MS_SECURITY_SAML_POLICY:config/org.talend.esb.job.saml.policy}";
    private static final String APP_PROP_SAML_TIMESTAMP_TTL = "security.saml.timestamp.ttl";
    /**
     * The timestamp defaults are numbers or booleans written as text; the property file only
     * carries them, and their meaning lies with the runtime reading security.saml.*.
     */
    private static final String APP_PROP_SAML_TIMESTAMP_TTL_DEFAULT = "${MS_SECURITY_SAML_TIMESTAMP_TTL:300}";
    private static final String APP_PROP_SAML_TIMESTAMP_FUTURE_TTL = "security.saml.timestamp.future.ttl";
    private static final String APP_PROP_SAML_TIMESTAMP_FUTURE_TTL_DEFAULT = "${MS_SECURITY_SAML_TIMESTAMP_FUTURE_TTL:60}";
    private static final String APP_PROP_SAML_TIMESTAMP_STRICT = "security.saml.timestamp.strict";
    private static final String APP_PROP_SAML_TIMESTAMP_STRICT_DEFAULT = "${MS_SECURITY_SAML_TIMESTAMP_STRICT:true}";

    /**
     * Named here only in error messages; the registry entries themselves are read by
     * MicroservicePomHelper.readRegistryEntries.
     */
    private static final String DEPENDENCIES_RESOURCE = "/resources/create_maven_camel_pom.properties";

    // keys of the registry-driven dependency set (resources/create_maven_camel_pom.properties) whose
    // version is reused at other pom sites
    private static final String CXF_VERSION_KEY = "cxf_version";

    // coordinates of the optional WS-Security and message logging dependencies
    private static final String CXF_GROUP_ID = "org.apache.cxf";
    /**
     * Together with JAXB_CORE_ARTIFACT_ID, gives the jaxb-core dependency added next to
     * cxf-rt-ws-security when WS-Security is on. Its version comes from the registry key
     * JAXB_RUNTIME_VERSION_KEY.
     */
    private static final String JAXB_GROUP_ID = "org.glassfish.jaxb";
    private static final String JAXB_CORE_ARTIFACT_ID = "jaxb-core";
    private static final String CXF_LOGGING_ARTIFACT_ID = "cxf-rt-features-logging";

    // version keys read from the dependency registry
    private static final String SPRING_BOOT_VERSION_KEY = "spring_boot_version";
    /**
     * Looked up through getRequiredProperty; a registry without one of these keys makes create
     * fail with an IllegalStateException.
     */
    private static final String DAIKON_CRYPTO_UTILS_VERSION_KEY = "daikon_crypto_utils_version";
    private static final String JAXB_RUNTIME_VERSION_KEY = "jaxb_runtime_version";

    /**
     * File name used in the system path of the lib-mode routines-system dependency.
     */
    public static final String ROUTINES_SYSTEM_JAR_NAME = "talend-routines-system.jar";
    private static final String SCOPE_SYSTEM = "system";
    /**
     * ${project.basedir} is the Maven property for the pom's own directory, so lib-mode system
     * paths point into the generated project's lib folder whatever the working directory.
     */
    private static final String LIB_PATH_PREFIX = "${project.basedir}/lib/";
    /**
     * Appended to a job's artifactId only outside lib mode, and only for job ids returned by
     * getServiceOperationJobIds.
     */
    private static final String SERVICE_OPERATION_ARTIFACT_SUFFIX = "-bundle";

    // GAV (artifact) coordinates of artifacts carrying copies of JDK packages, which must resolve
    // from the JRE only; they are excluded from every job bundle dependency
    private static final String[][] JDK_PACKAGE_ARTIFACTS = {
            { "xml-apis", "xml-apis" },
            { "xml-apis", "xmlParserAPIs" },
            { "xerces", "xmlParserAPIs" },
            { "stax", "stax-api" },
            { "javax.xml.stream", "stax-api" },
            { "javax.xml", "jsr173" },
            { "javax.xml", "jsr173_api" },
            { "org.apache.geronimo.specs", "geronimo-stax-api_1.0_spec" },
            { "org.apache.servicemix.specs", "org.apache.servicemix.specs.stax-api-1.0" } };

    /**
     * The only model version Maven 2 and 3 poms accept.
     */
    private static final String POM_MODEL_VERSION = "4.0.0";

    // simple name of the launcher main class
    static final String LAUNCHER_MAIN_CLASS = "App";

    /**
     * Computed once in the constructor as the job groupId plus ".App", then handed to the Spring
     * Boot plugin as its main class.
     */
    private final String launcherMainClass;
    /**
     * Field initializers run after super(...) returns, so getJobProcessor() is already usable
     * here. If the processor's item is not a ServiceItem, construction fails with a
     * ClassCastException.
     */
    private final ServiceItem serviceItem = (ServiceItem) getJobProcessor().getProperty().getItem();
    /**
     * null or empty means getContextName falls back to the processor's context.
     */
    private String exportContextName;

    /**
     * false by default: dependencies point at repository artifacts and the javac compiler plugin
     * is added.
     */
    private boolean bundleLocalArtifactsInLib;

    /** SOAP service-operation job ids; lazily resolved. */
    private Set<String> serviceOperationJobIds;

    /**
     * Raw key-to-value map of every registry entry in any section, before splitting. It is filled
     * only by getRuntimeArtifacts, together with runtimeArtifacts, and read by
     * getRequiredProperty.
     */
    private static Properties runtimeProperties;

    /**
     * Registry key to {groupId, artifactId, version}, kept in registry order, for the common and
     * soap sections only; non-null once the registry loaded without error.
     */
    private static Map<String, String[]> runtimeArtifacts;

    /**
     * The parent constructor stores the processor and pom file, which the field initializer for
     * serviceItem and the launcher class computation then read.
     */
    public CreateMavenSOAPMicroservicePom(IProcessor jobProcessor, IFile pomFile) {
        super(jobProcessor, pomFile);
        this.launcherMainClass = PomIdsHelper.getJobGroupId(getJobProcessor().getProperty()) + "." + LAUNCHER_MAIN_CLASS;
    }

    /**
     * Steps run in a fixed order: coordinates, dependencies, repositories and profiles, build
     * plugins, the subclass hook, save, then afterCreate. The pom is therefore on disk before any
     * support file is written. A null pom file ends the call without writing anything.
     */
    public void create(IProgressMonitor monitor) throws Exception {
        final IFile pom = getPomFile();
        if (pom == null) {
            return;
        }
        // The template model from createModel is used only for its parent; everything else in the
        // pom is built on the fresh model.
        final Model tmpModel = createModel();
        final Model pomModel = new Model();
        // The inherited configModel runs first, so the coordinates set below win over any it may
        // have set.
        configModel(pomModel);

        pomModel.setModelVersion(POM_MODEL_VERSION);
        final String groupId = PomIdsHelper.getJobGroupId(getJobProcessor().getProperty());
        final String artifactId = PomIdsHelper.getJobArtifactId(getJobProcessor().getProperty());
        final String jobVersion = PomIdsHelper.getJobVersion(getJobProcessor().getProperty());

        pomModel.setGroupId(groupId);
        pomModel.setArtifactId(artifactId);
        pomModel.setVersion(jobVersion);

        // The same Build object carries finalName and the plugins, and is attached to the model
        // once both are added.
        Build finalNameBuild = new Build();
        String computedFinalName = getFinalName(getJobProcessor().getProperty());
        if (StringUtils.isBlank(computedFinalName)) {
            // never emit an empty <finalName>; fall back to artifactId
            computedFinalName = artifactId;
            LOGGER.warn("finalName computed as empty for " + artifactId + ", using artifactId as fallback");
        }
        finalNameBuild.setFinalName(computedFinalName);
        pomModel.setPackaging("jar");

        pomModel.setParent(tmpModel.getParent());

        // Dependencies are added group by group in the order below. Duplicates are removed only
        // inside the job group and the module group, by maven uri, not across groups.
        List<Dependency> allDeps = new ArrayList<Dependency>();

        // Reads bundleLocalArtifactsInLib, so setBundleLocalArtifactsInLib has to be called before
        // create for lib mode to take effect.
        List<Dependency> jobDependencies = collectOperationJobDependencies();
        LOGGER.info(artifactId + " (lib mode=" + bundleLocalArtifactsInLib + ") operation job dependencies: "
                + jobDependencies.stream().map(PomUtil::generateMvnUrl).collect(Collectors.toList()));
        allDeps.addAll(jobDependencies);

        allDeps.addAll(collectComponentModuleDependencies());
        allDeps.add(createRoutinesDependency());
        allDeps.addAll(createRoutinesSystemDependencies());
        // The first getRequiredProperty call loads and checks the whole registry; any registry
        // error surfaces here as an IllegalStateException and no pom is written.
        allDeps.add(MicroservicePomHelper.createCryptoUtilsDependency(getRequiredProperty(DAIKON_CRYPTO_UTILS_VERSION_KEY)));
        allDeps.add(createCBPMetricsDependency());
        allDeps.add(createCBPDataConsumptionDependency());
        allDeps.addAll(getRuntimeDependencies());

        // The connection's security mode decides whether WSS4J support is needed. Both artifacts
        // are only on the classpath when a mode is active.
        if (SoapMicroserviceUtil.isWsSecurityEnabled(getWsSecurityMode())) {
            allDeps.add(PomUtil.createDependency(CXF_GROUP_ID, "cxf-rt-ws-security", getRequiredProperty(CXF_VERSION_KEY), null));
            allDeps.add(PomUtil.createDependency(JAXB_GROUP_ID, JAXB_CORE_ARTIFACT_ID, getRequiredProperty(JAXB_RUNTIME_VERSION_KEY), null));
        }
        // The logging feature shares the CXF version key, so it stays in step with the registry's
        // other CXF artifacts.
        if (isMsLogMessagesEnabled()) {
            allDeps.add(PomUtil.createDependency(CXF_GROUP_ID, CXF_LOGGING_ARTIFACT_ID, getRequiredProperty(CXF_VERSION_KEY), null));
        }
        pomModel.setDependencies(allDeps);

        pomModel.setRepositories(createTalendRepositories());
        // Standard Maven property controlling ${maven.build.timestamp}; it uses the same pattern
        // as the build date written into ms_jobInfo.properties.
        pomModel.addProperty("maven.build.timestamp.format", "yyyy-MM-dd HHmmssSSS");
        pomModel.setProfiles(createProfiles());

        // In lib mode the compiler plugin is left out; the Spring Boot plugin is added in both
        // modes.
        if (!bundleLocalArtifactsInLib) {
            finalNameBuild.addPlugin(createJavacCompilerPlugin());
        }
        finalNameBuild.addPlugin(createSpringBootMavenPlugin());

        pomModel.setBuild(finalNameBuild);

        // Empty here; subclasses can adjust the finished model before it is saved.
        additionalPomConfiguration(pomModel);

        // afterCreate runs only after savePom returns; an exception from savePom skips all
        // support-file writing.
        PomUtil.savePom(monitor, pomModel, pom);
        afterCreate(monitor);
    }

    /**
     * Dependencies of the operation jobs ({@link #resolveOperationJobNodes()}) and, transitively, of
     * their {@code tRunJob} subjobs, deduplicated by maven uri.
     */
    protected List<Dependency> collectOperationJobDependencies() {
        // Keyed by maven url so the first dependency for a coordinate wins; insertion order keeps
        // operation order, each job followed by its subjobs.
        final Map<String, Dependency> dependencies = new LinkedHashMap<>();
        // Shared by top-level jobs and every subjob level, so a job reachable both as an operation
        // and as a subjob is handled once.
        final Set<String> processedJobs = new HashSet<>();
        for (IRepositoryViewObject node : resolveOperationJobNodes()) {
            // Example: two operations pointing at the same job id give two nodes; add returns
            // false for the second, which is skipped.
            final String jobId = node.getProperty().getId();
            // skip an already-processed job before resolving it
            if (!processedJobs.add(jobId)) {
                continue;
            }
            addJobAndSubjobDependencies(node, dependencies, processedJobs);
        }
        return new ArrayList<>(dependencies.values());
    }

    /**
     * Adapter so operation nodes and subjob properties go through the same Property-based
     * recursion.
     */
    private void addJobAndSubjobDependencies(IRepositoryViewObject jobNode,
            Map<String, Dependency> dependencies, Set<String> processedJobs) {
        addJobAndSubjobDependencies(jobNode.getProperty(), dependencies, processedJobs);
    }

    /**
     * Adds the dependency of the given job and, following its tRunJob components, the dependency of
     * every transitive subjob. The visited set is shared with
     * {@link #collectOperationJobDependencies()} so recursive tRunJob structures terminate.
     */
    private void addJobAndSubjobDependencies(Property jobProperty, Map<String, Dependency> dependencies,
            Set<String> processedJobs) {
        // The dependency is added even when the job's process cannot be read below; only the
        // subjob walk is skipped then.
        final Dependency dependency = createJobDependency(jobProperty);
        // dedupe by maven uri
        dependencies.putIfAbsent(PomUtil.generateMvnUrl(dependency), dependency);

        // Assumes a process item; another item type fails with a ClassCastException.
        final ProcessItem jobItem = (ProcessItem) jobProperty.getItem();
        if (jobItem == null || jobItem.getProcess() == null) {
            return;
        }
        collectSubjobDependencies(jobItem, dependencies, processedJobs);
    }

    /**
     * Maps a job to its pom dependency by the lib-mode flag: a local system artifact in lib mode,
     * otherwise the repository dependency - with the {@code -bundle} artifact suffix for SOAP
     * service-operation jobs and the JDK-package exclusions applied.
     */
    private Dependency createJobDependency(Property jobProperty) {
        // Coordinates come from PomIdsHelper for this job's own property, so subjobs get their own
        // groupId, artifactId and version.
        final String artifactId = PomIdsHelper.getJobArtifactId(jobProperty);
        final String version = PomIdsHelper.getJobVersion(jobProperty);
        // Lib mode: no -bundle suffix and no exclusions. Example: artifactId orders, version 0.1.0
        // gives systemPath ${project.basedir}/lib/orders-0.1.0.jar.
        if (bundleLocalArtifactsInLib) {
            final Dependency dependency = PomUtil.createDependency(PomIdsHelper.getJobGroupId(jobProperty),
                    artifactId, version, null);
            dependency.setScope(SCOPE_SYSTEM);
            dependency.setSystemPath(LIB_PATH_PREFIX + artifactId + "-" + version + ".jar");
            return dependency;
        }
        // service operations are published with the "-bundle" artifact suffix
        final String operationArtifactId = getServiceOperationJobIds().contains(jobProperty.getId())
                ? artifactId + SERVICE_OPERATION_ARTIFACT_SUFFIX : artifactId;
        // Example: job id present in getServiceOperationJobIds with artifactId orders is
        // referenced as orders-bundle; any other job keeps orders.
        final Dependency dependency = PomUtil.createDependency(PomIdsHelper.getJobGroupId(jobProperty),
                operationArtifactId, version, null);
        // strip JDK-package copies from the job bundle
        dependency.setExclusions(createJdkPackageExclusions());
        return dependency;
    }

    /** GAV exclusions stripping the job bundles' JDK-package copies. */
    private static List<Exclusion> createJdkPackageExclusions() {
        // A new list is built on each call, so each dependency owns its exclusions; one exclusion
        // per pair in JDK_PACKAGE_ARTIFACTS, in table order.
        final List<Exclusion> exclusions = new ArrayList<>();
        for (String[] gav : JDK_PACKAGE_ARTIFACTS) {
            final Exclusion exclusion = new Exclusion();
            exclusion.setGroupId(gav[0]);
            exclusion.setArtifactId(gav[1]);
            exclusions.add(exclusion);
        }
        return exclusions;
    }

    /** Ids of the jobs related to any repository service; looked up once per instance. */
    private Set<String> getServiceOperationJobIds() {
        // Any set assigned once is cached, even an empty or partial one, so later calls never
        // query the repository again on this instance.
        if (serviceOperationJobIds != null) {
            return serviceOperationJobIds;
        }
        Set<String> jobIds = new HashSet<>();
        // Without a registered IESBService the set stays empty, and no job gets the -bundle
        // suffix.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IESBService.class)) {
            final IESBService esbService = (IESBService) GlobalServiceRegister.getDefault().getService(IESBService.class);
            try {
                // Gathers related job ids from every SERVICES repository item, not only from this
                // service item.
                for (IRepositoryViewObject service : ProxyRepositoryFactory.getInstance()
                        .getAll(ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "SERVICES"))) {
                    jobIds.addAll(esbService.getSerivceRelatedJobIds(service.getProperty().getItem()));
                }
            } catch (PersistenceException e) {
                // Ids gathered before a PersistenceException are kept and cached; the exception is
                // only reported.
                ExceptionHandler.process(e);
            }
        }
        serviceOperationJobIds = jobIds;
        return jobIds;
    }

    private void collectSubjobDependencies(final ProcessItem jobItem, Map<String, Dependency> dependencies,
            Set<String> processedJobs) {
        // Guard for callers that pass an item whose process is null.
        final ProcessType processType = jobItem.getProcess();
        if (processType == null) {
            return;
        }
        // Scans only the top-level node list of the process; entries that are not NodeType are
        // skipped.
        for (Object nodeObject : processType.getNode()) {
            if (!(nodeObject instanceof NodeType)) {
                continue;
            }
            final NodeType nodeType = (NodeType) nodeObject;
            // tRunJob is the only component followed to subjobs; other components add nothing
            // here.
            if (!"tRunJob".equals(nodeType.getComponentName())) {
                continue;
            }
            for (String subjobId : getSubjobProcessIds(nodeType)) {
                // Marking before resolving makes cycles terminate. Example: A runs B and B runs A;
                // A is marked by the caller, B is marked and processed, and B's link back to A is
                // skipped.
                if (!processedJobs.add(subjobId)) {
                    continue;
                }
                try {
                    // Loads the subjob's process item by id; a null result means nothing is added
                    // for that id, though it stays marked as processed.
                    final ProcessItem subjobItem = ItemCacheManager.getProcessItem(subjobId);
                    if (subjobItem != null) {
                        // Recursion depth equals the longest tRunJob chain; each level adds its
                        // job before descending.
                        addJobAndSubjobDependencies(subjobItem.getProperty(), dependencies, processedJobs);
                    }
                } catch (Exception e) {
                    // one unresolvable subjob must not abort the pom generation
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /** tRunJob's PROCESS_TYPE_PROCESS value holds one or more ';'-separated job process ids. */
    private static List<String> getSubjobProcessIds(final NodeType runJobNode) {
        // The PROCESS:-prefixed name is tried first, and the plain name only when the first is
        // missing or blank.
        final String parameterValue = firstNonBlankParameterValue(runJobNode, "PROCESS:PROCESS_TYPE_PROCESS",
                "PROCESS_TYPE_PROCESS");
        if (StringUtils.isBlank(parameterValue)) {
            return new ArrayList<>();
        }
        final List<String> processIds = new ArrayList<>();
        // Example: "id1; id2;;" yields [id1, id2]; blank pieces are dropped and the others
        // trimmed.
        for (String processId : parameterValue.split(";")) {
            if (StringUtils.isNotBlank(processId)) {
                processIds.add(processId.trim());
            }
        }
        return processIds;
    }

    /**
     * Returns null when no given name matches or every match is blank; callers treat null like
     * blank.
     */
    private static String firstNonBlankParameterValue(final NodeType nodeType, final String... names) {
        for (String name : names) {
            final ElementParameterType param = findElementParameterByName(nodeType, name);
            if (param != null && StringUtils.isNotBlank(param.getValue())) {
                return param.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first parameter with exactly this name, or null for a null node or no match;
     * each element is cast to ElementParameterType.
     */
    private static ElementParameterType findElementParameterByName(final NodeType nodeType, final String name) {
        if (nodeType == null) {
            return null;
        }
        for (Object paramObject : nodeType.getElementParameter()) {
            final ElementParameterType param = (ElementParameterType) paramObject;
            if (name.equals(param.getName())) {
                return param;
            }
        }
        return null;
    }

    /**
     * Dependencies of the component modules used by the operation jobs, deduplicated by maven uri.
     */
    protected List<Dependency> collectComponentModuleDependencies() {
        // Keys are maven urls of the built dependency, so modules with different objects but the
        // same coordinates collapse to the first.
        final Map<String, Dependency> dependencies = new LinkedHashMap<>(); // dedupe by maven uri
        // Calls resolveOperationJobNodes again, so the repository is queried afresh for the
        // operation jobs.
        for (ModuleNeeded module : collectComponentModules(resolveOperationJobNodes())) {
            final String mavenUri = module.getMavenUri();
            if (StringUtils.isNotBlank(mavenUri)) {
                // Modules without a maven uri, or whose uri gives no dependency, are left out
                // silently.
                final Dependency dependency = PomUtil.createModuleDependency(mavenUri);
                if (dependency != null) {
                    dependencies.putIfAbsent(PomUtil.generateMvnUrl(dependency), dependency);
                }
            }
        }
        return new ArrayList<>(dependencies.values());
    }

    /**
     * Modules required to run the given job nodes: taken from {@link LastGenerationInfo} when a
     * generation recorded them for the job, otherwise resolved per component of the job from
     * {@link ModulesNeededProvider}. Excluded modules never reach the result.
     */
    public static Set<ModuleNeeded> collectComponentModules(final List<IRepositoryViewObject> jobNodes) {
        // Insertion-ordered set: module order follows job order, and duplicates are dropped by
        // ModuleNeeded equality.
        final Set<ModuleNeeded> modules = new LinkedHashSet<>();
        // Shared across all jobs: a component already looked up for an earlier job is not looked
        // up again for a later one.
        final Set<String> processedComponents = new HashSet<>();
        for (IRepositoryViewObject jobNode : jobNodes) {
            try {
                final Property jobProperty = jobNode.getProperty();
                // Looked up by job id and version; a null or empty result means no recorded
                // generation, so the per-component fallback below is used.
                final Set<ModuleNeeded> generated = LastGenerationInfo.getInstance()
                        .getModulesNeededWithSubjobPerJob(jobProperty.getId(), jobProperty.getVersion());
                if (generated != null && !generated.isEmpty()) {
                    // already covers the job graph, subjobs included
                    for (ModuleNeeded module : generated) {
                        if (!module.isExcluded()) {
                            modules.add(module);
                        }
                    }
                    continue;
                }
                // The fallback walks only this job's own nodes; tRunJob subjobs are not followed
                // here.
                final ProcessItem jobItem = (ProcessItem) jobProperty.getItem();
                if (jobItem != null && jobItem.getProcess() != null) {
                    collectComponentModulesFromJob(jobItem, modules, processedComponents);
                }
            } catch (Exception e) {
                // one unresolvable job must not abort the module collection
                ExceptionHandler.process(e);
            }
        }
        return modules;
    }

    private static void collectComponentModulesFromJob(final ProcessItem jobItem,
            final Set<ModuleNeeded> modules, final Set<String> processedComponents) {
        // Guard for a caller passing an item whose process is null.
        final ProcessType processType = jobItem.getProcess();
        if (processType == null) {
            return;
        }
        for (Object nodeObject : processType.getNode()) {
            if (!(nodeObject instanceof NodeType)) {
                continue;
            }
            final NodeType nodeType = (NodeType) nodeObject;
            // Blank component names are skipped without being recorded.
            final String componentName = nodeType.getComponentName();
            // one provider lookup per distinct component
            if (StringUtils.isNotBlank(componentName) && processedComponents.add(componentName)) {
                try {
                    // Exclusions are filtered here too, so the generated and fallback paths give
                    // the same kind of result.
                    for (ModuleNeeded module : ModulesNeededProvider.getModulesNeeded(componentName)) {
                        if (!module.isExcluded()) {
                            modules.add(module);
                        }
                    }
                } catch (Exception e) {
                    // one unresolvable component must not abort the module collection
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Latest versions of the jobs referenced by the service operations, in port/operation order.
     */
    protected List<IRepositoryViewObject> resolveOperationJobNodes() {
        // Ports and operations are visited in connection order, and one node is added per
        // operation with a job. A job used by two operations appears twice, which callers remove.
        final List<IRepositoryViewObject> nodes = new ArrayList<>();
        final ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // Assumes the item's connection is a ServiceConnection; another type fails with a
        // ClassCastException.
        final ServiceConnection connection = (ServiceConnection) serviceItem.getConnection();
        final List<ServicePort> listPort = connection.getServicePort();
        for (ServicePort port : listPort) {
            for (ServiceOperation operation : port.getServiceOperation()) {
                final String referenceJobId = operation.getReferenceJobId();
                // isEmpty covers both null and "".
                if (StringUtils.isEmpty(referenceJobId)) {
                    // only operations with a configured reference job
                    continue;
                }
                try {
                    // A null result (no such job) is skipped silently; only exceptions are
                    // reported.
                    final IRepositoryViewObject node = factory.getLastVersion(referenceJobId);
                    if (node != null) {
                        nodes.add(node);
                    }
                } catch (Exception e) {
                    // one unresolvable operation job must not abort the whole pom generation
                    ExceptionHandler.process(e);
                }
            }
        }
        return nodes;
    }
    
    /**
     * One dependency per registry artifact, in registry order, using the already resolved
     * versions.
     */
    private List<Dependency> getRuntimeDependencies() {
        final List<Dependency> deps = new ArrayList<>();
        for (String[] gav : getRuntimeArtifacts().values()) {
            deps.add(PomUtil.createDependency(gav[0], gav[1], gav[2], null));
        }
        return deps;
    }
     
    /**
     * Computed fresh on each call from the service connection; callers compare it to "saml" or
     * pass it to SoapMicroserviceUtil.
     */
    private String getWsSecurityMode() {
        return SoapMicroserviceUtil.getWsSecurityMode(SoapMicroserviceUtil.getServiceConnection(serviceItem));
    }

    /**
     * Reads the connection's MS.LogMessages additional info as a boolean; it decides both the
     * logging dependency and the log.messages value.
     */
    private boolean isMsLogMessagesEnabled() {
        return SoapMicroserviceUtil.getAdditionalInfoAsBoolean(SoapMicroserviceUtil.getServiceConnection(serviceItem), "MS.LogMessages");
    }
    
    /**
     * static synchronized, so concurrent first calls load the registry once. Every failure throws
     * before either field is assigned, so a later call retries from scratch.
     */
    private static synchronized Map<String, String[]> getRuntimeArtifacts() {
        if (runtimeArtifacts != null) {
            return runtimeArtifacts;
        }
        
        // Each entry is used as {section, key, value}.
        final List<String[]> entries = MicroservicePomHelper.readRegistryEntries();

        // First pass over all sections builds the key lookup, so an artifact may reference a
        // version key from any section. A key repeated anywhere, even across sections, throws.
        final Properties properties = new Properties();
        for (String[] entry : entries) {
            if (properties.containsKey(entry[1])) {
                throw new IllegalStateException(DEPENDENCIES_RESOURCE
                        + ": duplicate key '" + entry[1] + "'");
            }
            properties.setProperty(entry[1], entry[2]);
        }

        final Map<String, String[]> artifacts = new LinkedHashMap<>();
        for (String[] entry : entries) {
            final String section = entry[0];
            // Only common and soap entries become artifacts; entries of other sections act only as
            // version keys through the properties above.
            if (!"common".equals(section) && !"soap".equals(section)) {
                continue;
            }
            final String key = entry[1];
            // Example: "org.apache.cxf, cxf-core, ${cxf_version}" splits into three parts. Two or
            // four parts throw.
            final String[] gav = entry[2].split(",");
            if (gav.length != 3) {
                throw new IllegalStateException(DEPENDENCIES_RESOURCE
                        + ": entry '" + key + "' must be groupId,artifactId,version but was '"
                        + entry[2] + "'");
            }
            // Only a version made entirely of one ${key} reference is resolved. A text such as
            // 1.${x} is kept as written, and the referenced value is used raw, without further
            // resolution.
            String version = gav[2].trim();
            // resolve a version that references another key
            if (version.startsWith("${") && version.endsWith("}")) {
                // Example: "${cxf_version}" becomes the key cxf_version.
                final String versionKey = version.substring(2, version.length() - 1);
                version = properties.getProperty(versionKey);
                if (version == null) {
                    throw new IllegalStateException(DEPENDENCIES_RESOURCE
                            + ": entry '" + key + "' references undefined version key '" + versionKey + "'");
                }
            }
            // Parts are trimmed, so spaces around the commas in the registry do no harm.
            artifacts.put(key, new String[] { gav[0].trim(), gav[1].trim(), version.trim() });
        }

        // A registry whose common and soap sections are empty is rejected, even when other
        // sections have entries.
        if (artifacts.isEmpty()) {
            throw new IllegalStateException(DEPENDENCIES_RESOURCE
                    + " declares no dependency entries");
        }

        // Both caches are assigned together, only after every check passed.
        runtimeProperties = properties;
        runtimeArtifacts = artifacts;
        return artifacts;
    }

    /** Value of a registry key; fails if the key is missing. */
    private static String getRequiredProperty(String key) {
        // ensures the registry is loaded
        getRuntimeArtifacts();
        // Reads the raw registry value; for a key that is itself an artifact entry this is the
        // unsplit group,artifact,version text.
        final String value = runtimeProperties.getProperty(key);
        if (value == null) {
            throw new IllegalStateException(DEPENDENCIES_RESOURCE
                    + ": missing required key '" + key + "'");
        }
        return value;
    }

    /**
     * Example: version 8.0.1 gives routines-8.0.1.jar; createRoutinesDependency uses the same name
     * for its system path.
     */
    public static String getRoutinesJarName(String routinesVersion) {
        return "routines-" + routinesVersion + ".jar";
    }

    /**
     * lib bundling = local system artifact (jar in lib/), otherwise from the talend repository
     */
    private Dependency createRoutinesDependency() {
        // the declared version must match the routines-<version>.jar copied into lib/
        final String routinesVersion = PomIdsHelper.getCodesVersion();
        // Coordinates are the same in both modes; lib mode only adds the system scope and path.
        final Dependency dependency = PomUtil.createDependency(PomIdsHelper.getCodesGroupId("code"), "routines", routinesVersion, null);
        if (bundleLocalArtifactsInLib) {
            dependency.setScope(SCOPE_SYSTEM);
            dependency.setSystemPath(LIB_PATH_PREFIX + getRoutinesJarName(routinesVersion));
        }
        return dependency;
    }

    /**
     * lib bundling = local system artifact in lib/; otherwise the artifacts of the registered
     * routines providers
     */
    private List<Dependency> createRoutinesSystemDependencies() {
        final List<Dependency> dependencies = new ArrayList<>();
        // Lib mode yields exactly one dependency with fixed coordinates pointing at the jar in
        // lib/; the routines providers are not consulted.
        if (bundleLocalArtifactsInLib) {
            // bundled as lib/talend-routines-system.jar
            final Dependency dependency = PomUtil.createDependency("org.talend.designer.routines.provider",
                    "talend-routines-system", "8.0.0", null);
            dependency.setScope(SCOPE_SYSTEM);
            dependency.setSystemPath(LIB_PATH_PREFIX + ROUTINES_SYSTEM_JAR_NAME);
            dependencies.add(dependency);
            return dependencies;
        }
        // Without the UI library service the list stays empty, so no routines-system dependency
        // appears outside lib mode.
        final ILibraryManagerUIService libraryManagerUIService = ILibraryManagerUIService.get();
        if (libraryManagerUIService == null) {
            return dependencies;
        }
        for (IRoutinesProvider provider : libraryManagerUIService.getRoutinesProviders()) {
            final MavenArtifact artifact = provider.getMavenArtifact();
            // Providers with no artifact, or with any blank coordinate, are skipped.
            if (artifact != null && !StringUtils.isBlank(artifact.getGroupId())
                    && !StringUtils.isBlank(artifact.getArtifactId())
                    && !StringUtils.isBlank(artifact.getVersion())) {
                dependencies.add(PomUtil.createDependency(artifact.getGroupId(),
                        artifact.getArtifactId(), artifact.getVersion(), null));
            }
        }
        return dependencies;
    }

    /** lib-bundled (jar) artifacts are pinned as system-scope dependencies instead of Talend repositories. */
    public void setBundleLocalArtifactsInLib(boolean bundleLocalArtifactsInLib) {
        // Read by create, createJobDependency, createRoutinesDependency and
        // createRoutinesSystemDependencies, so set it before create is called.
        this.bundleLocalArtifactsInLib = bundleLocalArtifactsInLib;
    }

    public boolean isBundleLocalArtifactsInLib() {
        return bundleLocalArtifactsInLib;
    }

    /** The talendCBP metrics client jar of the installed talend-metrics modules. */
    private static Dependency createCBPMetricsDependency() {
        // The first module in provider order whose name starts with talendCBP is used; a null name
        // is skipped.
        for (ModuleNeeded module : ModulesNeededProvider.getTalendMetricsModules()) {
            final String moduleName = module.getModuleName();
            if (moduleName != null && moduleName.startsWith("talendCBP")) {
                return createResolvableDependencyFromModule(module);
            }
        }
        // No match is fatal, since create has no fallback for the metrics dependency.
        throw new IllegalStateException("SOAP microservice build: talendCBP metrics module not found in talend-metrics registry");
    }

    /** The CBP data-consumption collector jar of the installed talend-metrics modules. */
    private static Dependency createCBPDataConsumptionDependency() {
        // The data-consumption module is converted without a null check.
        return createResolvableDependencyFromModule(ModulesNeededProvider.getTalendMetricsOSGiDataConsumptionModule());
    }

    /**
     * Dependency parsed from the module's {@code mvn:groupId/artifactId/version...} uri.
     */
    private static Dependency createResolvableDependencyFromModule(ModuleNeeded module) {
        // Example: mvn:org.example/collector/1.2/jar gives org.example/collector/1.2/jar after the
        // colon, then [org.example, collector, 1.2, jar]; only the first three parts are used. A
        // uri with no colon or fewer than three segments throws ArrayIndexOutOfBoundsException.
        final String[] gav = module.getMavenUri().split(":")[1].split("/");
        return PomUtil.createDependency(gav[0], gav[1], gav[2], null);
    }

    /**
     * Both repositories come from MicroservicePomHelper, libraries first.
     */
    private static List<Repository> createTalendRepositories() {
        final List<Repository> repos = new ArrayList<>();
        repos.add(MicroservicePomHelper.createTalendLibrariesRepository());
        repos.add(MicroservicePomHelper.createTalendOpenSourceRepository());
        return repos;
    }

    /**
     * Four profiles in fixed order. The first two carry only an id, while the running-configs one
     * sets the config directory and the assembly one holds the packaging plugin.
     */
    private static List<Profile> createProfiles() {
        final List<Profile> profiles = new ArrayList<>();
        profiles.add(namedProfile("default-settings"));
        profiles.add(namedProfile("include-binaries"));
        final Profile runningConfigs = namedProfile("include-microservice-running-configs");
        // where the runtime configs are staged: src/main/resources, where the studio writes them
        runningConfigs.addProperty("microservice.running.configs.dir", "${basedir}/src/main/resources/");
        profiles.add(runningConfigs);
        // Keeping the assembly plugin inside a profile lets a build switch it off, for example
        // with -P!packaging-and-assembly.
        final Profile assembly = namedProfile("packaging-and-assembly");
        // active by default: the assembly runs on every microservice build
        final Activation activeByDefault = new Activation();
        activeByDefault.setActiveByDefault(true);
        assembly.setActivation(activeByDefault);
        final BuildBase assemblyBuild = new BuildBase();
        assemblyBuild.addPlugin(createAssemblyPlugin());
        assembly.setBuild(assemblyBuild);
        profiles.add(assembly);
        return profiles;
    }

    private static Profile namedProfile(String id) {
        final Profile profile = new Profile();
        profile.setId(id);
        return profile;
    }

    /**
     * No groupId and no version are set, so Maven's default plugin group org.apache.maven.plugins
     * applies and the version is left to Maven.
     */
    private static Plugin createAssemblyPlugin() {
        final Plugin plugin = new Plugin();
        plugin.setArtifactId("maven-assembly-plugin");
        final PluginExecution execution = new PluginExecution();
        // Bound to the package phase with goal single, so the archive is built right after the
        // jar.
        execution.setPhase("package");
        execution.addGoal("single");
        final Xpp3Dom configuration = new Xpp3Dom("configuration");
        final Xpp3Dom descriptors = new Xpp3Dom("descriptors");
        final Xpp3Dom descriptor = new Xpp3Dom("descriptor");
        // writeAssemblyDescriptor writes assembly.xml into the project's assemblies folder, the
        // file this path is meant to find.
        descriptor.setValue("${basedir}/src/main/assemblies/assembly.xml");
        descriptors.addChild(descriptor);
        configuration.addChild(descriptors);
        // no assembly id suffix in the archive name
        final Xpp3Dom appendAssemblyId = new Xpp3Dom("appendAssemblyId");
        appendAssemblyId.setValue("false");
        configuration.addChild(appendAssemblyId);
        execution.setConfiguration(configuration);
        final List<PluginExecution> executions = new ArrayList<>();
        executions.add(execution);
        plugin.setExecutions(executions);
        return plugin;
    }

    // delegates the plugin and its parameters to MicroservicePomHelper
    private Plugin createSpringBootMavenPlugin() {
        return MicroservicePomHelper.createSpringBootMavenPlugin(
                getRequiredProperty(SPRING_BOOT_VERSION_KEY), launcherMainClass, null);
    }

    /**
     * Only added outside lib mode; pins the compiler to javac through compilerId.
     */
    private static Plugin createJavacCompilerPlugin() {
        final Plugin plugin = new Plugin();
        plugin.setGroupId("org.apache.maven.plugins");
        plugin.setArtifactId("maven-compiler-plugin");

        final Xpp3Dom configuration = new Xpp3Dom("configuration");
        final Xpp3Dom compilerId = new Xpp3Dom("compilerId");
        compilerId.setValue("javac");
        configuration.addChild(compilerId);
        plugin.setConfiguration(configuration);
        return plugin;
    }

    /**
     * Called after the build section is set and before the save, so subclasses see the complete
     * model.
     */
    protected void additionalPomConfiguration(Model pomModel) {
    }

    /**
     * The super call runs first; the keys below then go through the inherited checkPomProperty
     * with their Maven variable, if any, and value.
     */
    @Override
    protected void addProperties(Model model) {
        super.addProperties(model);

        // The model may have no Properties object yet; one is created so the calls below can add
        // keys.
        Properties properties = model.getProperties();
        if (properties == null) {
            properties = new Properties();
            model.setProperties(properties);
        }
        
        final Property property = getJobProcessor().getProperty();
        String artifactId = PomIdsHelper.getJobArtifactId(property);
        String finalName = getFinalName(property);
        
        checkPomProperty(properties, "talend.job.name", ETalendMavenVariables.JobName, artifactId);
        checkPomProperty(properties, "talend.job.finalName", ETalendMavenVariables.JobFinalName, finalName);
        checkPomProperty(properties, "talend.product.version", ETalendMavenVariables.ProductVersion, VersionUtils.getVersion());
        checkPomProperty(properties, "current.int-resources.dir", null, "${basedir}/src/main/resources");
        // Refers to current.int-resources.dir, so it resolves to ${basedir}/src/main/resources/,
        // the same directory the running-configs profile sets directly.
        checkPomProperty(properties, "microservice.running.configs.dir", null, "${current.int-resources.dir}/");

        if (getJobProcessor() != null) {
            String[] jvmArgs = getJobProcessor().getJVMArgs();
            if (jvmArgs != null && jvmArgs.length > 0) {
                // Arguments are joined with a trailing space: [-Xms256M, -Xmx1g] gives "-Xms256M
                // -Xmx1g ". No property is set when there are no JVM arguments.
                StringBuilder jvmArgsStr = new StringBuilder();
                for (String arg : jvmArgs) {
                    jvmArgsStr.append(arg).append(" ");
                }
                checkPomProperty(properties, "talend.job.jvmargs", null, jvmArgsStr.toString());
            }
        }
    }

    /**
     * Writes the microservice configs, run scripts, job info, metrics libs and the assembly
     * descriptor into the project, unless only the pom is generated.
     */
    @Override
    protected void afterCreate(IProgressMonitor monitor) throws Exception {
        // The super afterCreate runs before the checks, so it still runs in pom-only mode or
        // without a Java project.
        super.afterCreate(monitor);
        
        // Pom-only generation stops here, and none of the files below are written.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IRunProcessService.class)) {
            IRunProcessService service = (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
            if (service.isGeneratePomOnly()) {
                return;
            }
        }
        
        // Without a Java project there is nowhere to write, so the rest is skipped silently.
        ITalendProcessJavaProject talendProject = getTalendJobJavaProject(getJobProcessor());
        if (talendProject == null) {
            return;
        }
        
        // Writers run in this order, and an exception from any of them skips the rest;
        // writeMetricsLib fails hard, so writeAssemblyDescriptor then does not run. Most writers
        // return early when their condition (saml mode, metrics option, source file present) does
        // not hold.
        writeMicroserviceConfig(talendProject, monitor);
        writeSamlSignatureProperties(talendProject, monitor);
        writeSamlSignatureReadme(talendProject, monitor);
        writeSamlPolicy(talendProject, monitor);
        writeJmxPrometheusConfig(talendProject, monitor);
        writeContextProperties(talendProject, monitor);
        writeRunScripts(talendProject, monitor);
        writeJobInfoTemplate(talendProject, monitor);
        writeBanner(talendProject, monitor);
        writeLog4jConfig(talendProject, monitor);
        writeMetricsLib(talendProject, monitor);
        writeAssemblyDescriptor(talendProject, monitor);
    }

    // the metrics jars are retrieved into the project-local metrics-lib folder
    private void writeMetricsLib(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Cast from the service registry; a null lookup result is turned into an
        // IllegalStateException.
        final ILibraryManagerService libManager = (ILibraryManagerService) GlobalServiceRegister.getDefault()
                .getService(ILibraryManagerService.class);
        if (libManager == null) {
            throw new IllegalStateException("SOAP microservice build: library manager service unavailable");
        }
        // Folder at the project root, not under the resources folder; it is created on first use.
        final IFolder metricsLibFolder = talendProject.getProject().getFolder("metrics-lib");
        if (!metricsLibFolder.exists()) {
            metricsLibFolder.create(IFolder.FORCE, true, monitor);
        }
        // Copied into a new list so the data-consumption module can be added without touching the
        // provider's collection.
        final List<ModuleNeeded> metricsModules = new ArrayList<ModuleNeeded>(
                ModulesNeededProvider.getTalendMetricsModules());
        metricsModules.add(ModulesNeededProvider.getTalendMetricsOSGiDataConsumptionModule());
        for (ModuleNeeded module : metricsModules) {
            // One failed retrieval aborts afterCreate; jars fetched before it stay in the folder.
            final boolean retrieved = libManager.retrieve(module,
                    metricsLibFolder.getLocation().toOSString(), false, new IProgressMonitor[0]);
            if (!retrieved) {
                throw new IllegalStateException("SOAP microservice build: cannot retrieve metrics module "
                        + module.getModuleName());
            }
        }
        // Refreshes one level so the workspace sees the jars copied directly to the file system.
        metricsLibFolder.refreshLocal(IFolder.DEPTH_ONE, monitor);
    }

    private void writeJobInfoTemplate(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        final Property property = getJobProcessor().getProperty();
        final Project project = new Project(ProjectManager.getInstance().getProject(property));
        // No project-level template passed in; the template id and bundle default are used, with
        // placeholders filled from the job property.
        String content = MavenTemplateManager.getTemplateContent(null,
                "template_job_info_script", "org.talend.designer.runprocess",
                "resources/templates/jobInfo_template.properties",
                PomUtil.getTemplateParameters(property));
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalStateException("No jobInfo template found (project setting "
                    + "'template_job_info_script' or bundle default)");
        }

        // git metadata: branch name and commit info (best-effort, never fatal)
        String branch = "";
        String gitAuthor = "";
        String gitCommitId = "";
        String gitCommitDate = "";
        // Git lookups are optional: any failure, or a missing service, leaves empty strings in the
        // job info.
        try {
            if (IGitInfoService.get() != null) {
                branch = IGitInfoService.get().getProjectBranch(project);
                Map<String, String> gitInfo = IGitInfoService.get().getGitInfo(property);
                gitAuthor = gitInfo.getOrDefault("gitAuthor", "");
                gitCommitId = gitInfo.getOrDefault("gitCommitId", "");
                gitCommitDate = gitInfo.getOrDefault("gitCommitDate", "");
            }
        } catch (Exception e) {
            // keep defaults
        }

        // Same pattern as maven.build.timestamp.format in the pom. replaceEach below pairs the two
        // arrays by position, so adding a placeholder needs a value at the same index; the
        // artifactId token gets a new random UUID on every generation.
        final String buildDate = new SimpleDateFormat("yyyy-MM-dd HHmmssSSS").format(new Date());
        // literal substitution of the template placeholders
        content = StringUtils.replaceEach(content,
                new String[] {
                        "${talend.job.stat}", "${talend.job.name}", "${talend.job.version}",
                        "${talend.job.date}", "${talend.job.context}", "${talend.job.id}",
                        "${talend.job.type}", "${talend.job.framework}", "${talend.project.id}",
                        "${talend.job.applyContextToChildren}", "${talend.project.name}",
                        "${talend.project.branch}", "${talend.product.version}",
                        "${talend.git.author}", "${talend.git.commitId}",
                        "${talend.git.commitDate}", "${talend.appint.microservice}",
                        "${compliance}", "${add-opens}", "${talend.artifactId}",
                        "${talend.patch}", "${talend.lineage.support}" },
                new String[] {
                        "false", property.getLabel(), property.getVersion(), buildDate,
                        getContextName(), property.getId(), "Standard", "",
                        String.valueOf(project.getEmfProject().getId()), "false",
                        project.getTechnicalLabel(), branch, VersionUtils.getInternalVersion(),
                        gitAuthor, gitCommitId, gitCommitDate, "true",
                        JavaUtils.getComplianceLevel(),
                        "false", UUID.randomUUID().toString(),
                        UpdatesHelper.getLastPatchNameFromEclipseProduct(),
                        "false" });

        // Created on demand; the run scripts written by writeRunScripts share this folder.
        final IFolder templatesFolder = talendProject.getTemplatesFolder();
        if (!templatesFolder.exists()) {
            templatesFolder.create(IFolder.FORCE, true, monitor);
        }
        writeProjectFile(templatesFolder.getFile("ms_jobInfo.properties"), content, monitor);
    }

    private void writeBanner(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // the banner is optional and taken from the studio esb folder
        final File bannerFile = new File(EsbConfigUtils.getEclipseEsbFolder(), "microservice/banner.txt");
        // A missing banner is not an error; config/banner.txt is then not written at all.
        if (!bannerFile.exists()) {
            return;
        }
        // Reads the whole file into memory in 8 KB chunks and decodes it as UTF-8.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(bannerFile)) {
            final byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        }
        // Only the literal ${version} token is replaced; other placeholders stay as written.
        final String content = buffer.toString("UTF-8")
                .replace("${version}", MicroservicePomHelper.resolveTesbVersion());
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("banner.txt"), content, monitor);
    }

    /**
     * Writes the configured log4j content as config/log4j2.xml, only when log4j is enabled with the
     * log4j 2 engine selected and the content is not blank.
     */
    private void writeLog4jConfig(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        final Log4jPrefsSettingManager prefsManager = Log4jPrefsSettingManager.getInstance();
        // Both conditions must hold: log4j turned on, and the log4j 2 engine chosen.
        if (!prefsManager.getLog4jPreferences("log4jEnabled", false).getBoolean("log4jEnabled", false)
                || !prefsManager.isSelectLog4j2()) {
            return;
        }
        // An empty or whitespace-only configuration writes no file, leaving any existing
        // log4j2.xml unchanged.
        String content = prefsManager.getLog4jPreferences("log4jContent", false).get("log4jContent", "");
        if (content == null || content.trim().isEmpty()) {
            return;
        }
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("log4j2.xml"), content, monitor);
    }

    /** Overrides the context name used by the run scripts and job info (otherwise the processor default is used). */
    public void setExportContextName(String exportContextName) {
        // Read by getContextName, used for the run scripts and the job info's context value.
        this.exportContextName = exportContextName;
    }

    /** Explicit export context override if given, otherwise the job default. */
    private String getContextName() {
        // An empty string counts as unset, just like null.
        if (exportContextName != null && !exportContextName.isEmpty()) {
            return exportContextName;
        }
        final IContext jobContext = getJobProcessor().getContext();
        // Falls back to Default when the processor has no context.
        return jobContext != null ? jobContext.getName() : "Default";
    }

    /**
     * Writes config/application.properties from the microservice template, with the
     * microservice-specific keys appended.
     */
    private void writeMicroserviceConfig(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // project setting template, falling back to the bundle resource
        String content = MavenTemplateManager.getTemplateContent(
                null, "ms_standalone_application_properties", "org.talend.esb.standalone.microservice",
                "resources/application.properties", new HashMap<>());
        // Only a null template is fatal; an empty one is accepted, and the file then holds just
        // the appended block.
        if (content == null) {
            throw new IllegalStateException("No application.properties template found (project setting "
                    + "'ms_standalone_application_properties' or bundle resources/application.properties)");
        }
        // The appended block depends on the connection's security mode, log-messages flag and
        // metrics option at the time of writing.
        content = rewriteApplicationProperties(content);
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("application.properties"), content, monitor);
    }

    /**
     * For SAML security mode, emit signature verification properties referenced by the
     * copied org.talend.esb.job.saml.policy template. Only emitted when SAML is enabled.
     */
    private void writeSamlSignatureProperties(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Only the exact string saml enables these SAML files; other modes write none of them.
        if (!"saml".equals(getWsSecurityMode())) {
            return;
        }
        // defaults pointing to env vars / config paths; a truststore must be provided
        final String content = "# WSS4J signature verification for inbound SAML assertions\n"
                + "org.apache.wss4j.crypto.provider=org.apache.wss4j.common.crypto.Merlin\n"
                + "org.apache.wss4j.crypto.merlin.keystore.type=jks\n"
                + "org.apache.wss4j.crypto.merlin.keystore.password=${MS_SECURITY_SAML_TRUSTSTORE_PASSWORD:changeit}\n"
                + "org.apache.wss4j.crypto.merlin.keystore.file=${MS_SECURITY_SAML_TRUSTSTORE_FILE:config/saml-truststore.jks}\n"
                + "org.apache.wss4j.crypto.merlin.keystore.private.password=${MS_SECURITY_SAML_TRUSTSTORE_PASSWORD:changeit}\n"
                + "org.apache.wss4j.crypto.merlin.keystore.alias=${MS_SECURITY_SAML_KEY_ALIAS:client-signing}\n";
        // The file name matches the APP_PROP_SAML_SIGNATURE_PROPERTIES default, so
        // application.properties finds it unless the variable is overridden.
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("saml-signature.properties"), content, monitor);
    }

    /**
     * For SAML security mode, generate a README explaining the truststore/keystore setup needed by the SAML security policy validation.
     */
    private void writeSamlSignatureReadme(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Same saml check as the other SAML writers, so the README is only present next to the
        // properties file it explains.
        if (!"saml".equals(getWsSecurityMode())) {
            return;
        }
        final String content = "SAML signature truststore setup\n"
                + "================================\n\n"
                + "This microservice validates inbound SAML assertions via WS-Policy and WSS4J.\n"
                + "Issuer trust is enforced by the truststore and your STS/IdP setup.\n"
                + "You must provide a truststore containing your trusted issuer signing certificate(s).\n\n"
                + "Defaults used by config/saml-signature.properties:\n"
                + "- org.apache.wss4j.crypto.merlin.keystore.file=${MS_SECURITY_SAML_TRUSTSTORE_FILE:config/saml-truststore.jks}\n"
                + "- org.apache.wss4j.crypto.merlin.keystore.password=${MS_SECURITY_SAML_TRUSTSTORE_PASSWORD:changeit}\n"
                + "- org.apache.wss4j.crypto.merlin.keystore.private.password=${MS_SECURITY_SAML_TRUSTSTORE_PASSWORD:changeit}\n"
                + "- org.apache.wss4j.crypto.merlin.keystore.alias=${MS_SECURITY_SAML_KEY_ALIAS:client-signing}\n"
                + "- security.saml.policy=${MS_SECURITY_SAML_POLICY:config/org.talend.esb.job.saml.policy}\n\n"
                + "Example (create truststore from IdP certificate):\n"
                + "keytool -importcert -alias idp-signing -file idp-signing.cer -keystore saml-truststore.jks -storepass changeit -noprompt\n\n"
                + "Then either:\n"
                + "1) copy saml-truststore.jks to config/\n"
                + "2) or override MS_SECURITY_SAML_TRUSTSTORE_FILE with an absolute/relative path.\n";
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("saml-signature.README.txt"), content, monitor);
    }

    /**
     * For SAML security mode, write the SAML policy template into the project's
     * build resources config folder.
     */
    private void writeSamlPolicy(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Unlike the two SAML writers before it, this one fails hard when no source can be found.
        if (!"saml".equals(getWsSecurityMode())) {
            return;
        }
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        // The file name matches the APP_PROP_SAML_POLICY default written into
        // application.properties.
        final IFile targetPolicyFile = configFolder.getFile("org.talend.esb.job.saml.policy");

        // Preferred source: bundle template.
        final String content = MavenTemplateManager.getBundleTemplateContent(
                "org.talend.repository.services",
                "esb/microservice/org.talend.esb.job.saml.policy");
        // Blank bundle content counts as missing, and the Studio folder is tried next.
        if (content != null && !content.trim().isEmpty()) {
            writeProjectFile(targetPolicyFile, content, monitor);
            return;
        }

        // Fallback: only used if the file exists (no stubbing).
        final File policyFile = new File(EsbConfigUtils.getEclipseEsbFolder(),
                "microservice/org.talend.esb.job.saml.policy");
        // A false result means the Studio file could not be copied, and the IllegalStateException
        // below is thrown.
        if (MicroservicePomHelper.copyFileToIFile(policyFile, targetPolicyFile)) {
            return;
        }
        throw new IllegalStateException("Cannot load SAML policy template from bundle or Studio esb/microservice folder.");
    }

    /**
     * Appends the microservice-specific settings to the standard application.properties.
     */
    protected String rewriteApplicationProperties(String content) {
        // Mode and log flag are read once here, so the appended lines stay consistent with each
        // other.
        final String wsSecurityMode = getWsSecurityMode();
        final String logMessages = Boolean.toString(isMsLogMessagesEnabled());
        // Option ESB_METRICS, default false; the same check decides whether
        // writeJmxPrometheusConfig writes its file.
        final boolean metricsEnabled = isOptionChecked("ESB_METRICS", false);

        // insert the prometheus flag right after management.info.java.enabled
        if (metricsEnabled) {
            // Done before the append, so the prometheus line sits inside the template text, not in
            // the appended block.
            content = insertPrometheusEnabledAfterJavaInfo(content);
        }

        // Each group is preceded by a blank line; lines end with the platform separator.
        final StringBuilder append = new StringBuilder(256);
        append.append(System.lineSeparator());
        append.append(APP_PROP_LOG_MESSAGES).append("=").append(logMessages).append(System.lineSeparator());

        append.append(System.lineSeparator());
        // The connection's mode is mapped by SoapMicroserviceUtil to the value written into
        // security.mode.
        append.append(APP_PROP_SECURITY_MODE).append("=")
                .append(SoapMicroserviceUtil.toApplicationSecurityModeValue(wsSecurityMode))
                .append(System.lineSeparator());
        
        // Adds the SAML keys only in saml mode; their defaults point at the files the SAML writers
        // place under config/.
        if ("saml".equals(wsSecurityMode)) {
            append.append(System.lineSeparator());
            append.append("# See saml-signature.README.txt").append(System.lineSeparator());
            append.append(APP_PROP_SAML_SIGNATURE_PROPERTIES).append("=")
                    .append(APP_PROP_SAML_SIGNATURE_PROPERTIES_DEFAULT).append(System.lineSeparator());
            append.append(APP_PROP_SAML_POLICY).append("=").append(APP_PROP_SAML_POLICY_DEFAULT)
                    .append(System.lineSeparator());
            append.append(APP_PROP_SAML_TIMESTAMP_TTL).append("=").append(APP_PROP_SAML_TIMESTAMP_TTL_DEFAULT)
                    .append(System.lineSeparator());
            append.append(APP_PROP_SAML_TIMESTAMP_FUTURE_TTL).append("=").append(APP_PROP_SAML_TIMESTAMP_FUTURE_TTL_DEFAULT)
                    .append(System.lineSeparator());
            append.append(APP_PROP_SAML_TIMESTAMP_STRICT).append("=").append(APP_PROP_SAML_TIMESTAMP_STRICT_DEFAULT)
                    .append(System.lineSeparator());
        }

        // A null or empty template yields only the appended block, which still starts with a
        // separator.
        if (content == null || content.isEmpty()) {
            return append.toString();
        }
        // Makes sure the template ends with a line break. Example: "a=1" becomes "a=1", a
        // separator, then the block with its own leading blank line.
        final String normalized = content.endsWith(System.lineSeparator()) ? content : content + System.lineSeparator();
        return normalized + append.toString();
    }

    /**
     * Inserts {@code management.endpoint.prometheus.enabled=true} immediately after the
     * {@code management.info.java.enabled} line. Noop if already present or if the anchor is
     * missing; appends at the end if the anchor line has no line break.
     */
    private static String insertPrometheusEnabledAfterJavaInfo(String content) {
        // Blank content is returned as is; no anchor can exist there.
        if (StringUtils.isBlank(content)) {
            return content;
        }
        final String prometheusLine = APP_PROP_PROMETHEUS_ENABLED + "=true";
        // Only the exact key=true text counts as present.
        if (content.contains(prometheusLine)) {
            return content;
        }
        // indexOf finds the first place the key text appears anywhere in the content.
        final int javaInfoLineIndex = content.indexOf(APP_PROP_MANAGEMENT_INFO_JAVA_ENABLED);
        if (javaInfoLineIndex < 0) {
            return content;
        }
        // Searching for the newline also covers CRLF endings, since the newline ends the line
        // either way.
        final int lineBreakIndex = content.indexOf('\n', javaInfoLineIndex);
        if (lineBreakIndex < 0) {
            return content + System.lineSeparator() + prometheusLine;
        }
        // Example: "a=1\nmanagement.info.java.enabled=true\nb=2" gains
        // "management.endpoint.prometheus.enabled=true" plus a separator just before "b=2".
        final int insertIndex = lineBreakIndex + 1;
        return content.substring(0, insertIndex) + prometheusLine + System.lineSeparator()
                + content.substring(insertIndex);
    }

    /**
     * Writes {@code config/jmx-prometheus.yaml} from the studio-installed prometheus jmx config, but
     * only when the job opts into metrics and the studio file exists.
     */
    private void writeJmxPrometheusConfig(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Same ESB_METRICS option as rewriteApplicationProperties, so the yaml and the prometheus
        // flag appear together.
        if (!isOptionChecked("ESB_METRICS", false)) {
            return;
        }
        // A missing Studio file is not an error; no yaml is written then.
        final File source = new File(EsbConfigUtils.getEclipseEsbFolder(), "microservice/jmx-prometheus.yaml");
        if (!source.exists()) {
            return;
        }
        // Copied as text: read whole in 8 KB chunks, decoded as UTF-8, then re-encoded as UTF-8 by
        // writeProjectFile.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(source)) {
            final byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        }
        final IFolder configFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config");
        writeProjectFile(configFolder.getFile("jmx-prometheus.yaml"), buffer.toString("UTF-8"), monitor);
    }

    /**
     * Extracts context parameters from the jobs of all service operations and
     * writes them into one properties file per context under
     * config/contexts/ (a later job's context replaces an earlier one of the same name).
     */
    private void writeContextProperties(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // HashMap, so the order in which contexts are written is unspecified. putAll swaps a
        // same-named context's whole parameter map; it does not merge parameters.
        final Map<String, Map<String, String>> contextsMap = new HashMap<String, Map<String, String>>();
        for (IRepositoryViewObject node : resolveOperationJobNodes()) {
            // Each node's item is cast to ProcessItem; another item type fails with a
            // ClassCastException.
            contextsMap.putAll(JobContextUtils.getContextsMap((ProcessItem) node.getProperty().getItem()));
        }
        // No contexts means no config/contexts folder is created.
        if (contextsMap.isEmpty()) {
            return;
        }
        final IFolder contextsFolder = talendProject.createSubFolder(monitor,
                talendProject.getResourcesFolder(), "config/contexts");
        for (Map.Entry<String, Map<String, String>> context : contextsMap.entrySet()) {
            final Properties properties = new Properties();
            for (Map.Entry<String, String> param : context.getValue().entrySet()) {
                // Properties rejects null values, so a parameter with no value is stored as an
                // empty string.
                properties.setProperty(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // store(OutputStream) writes Latin-1 and escapes every non-ASCII character as a
            // Unicode escape, so decoding the bytes as UTF-8 gives the same text. The comment line
            // and a date line head each file.
            properties.store(out, "Context '" + context.getKey() + "' parameters of the service operation jobs");
            // The file name is the context name plus .properties; the run scripts get the context
            // name from getContextName.
            writeProjectFile(contextsFolder.getFile(context.getKey() + ".properties"),
                    out.toString("UTF-8"), monitor);
        }
    }

    private void writeRunScripts(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Only module names are passed; the scripts refer to the jars by these names.
        final String bootModule = ModulesNeededProvider.getTalendMetricsBootModule().getModuleName();
        final String javassistModule = ModulesNeededProvider.getTalendMetricsJavaAssistModule().getModuleName();
        // placeholder tokens, left for the maven build to resolve
        final String jarToken = "${project.build.finalName}";
        final String contextName = getContextName();
        // The trailing space separates the resolved JVM arguments from whatever the script places
        // next.
        final String jvmArgsToken = "${talend.job.jvmargs} ";
        // Same templates folder as writeJobInfoTemplate; created here too, since either writer may
        // be the first to run.
        final IFolder templatesFolder = talendProject.getTemplatesFolder();
        if (!templatesFolder.exists()) {
            templatesFolder.create(IFolder.FORCE, true, monitor);
        }
        // The sh, bat and ps1 scripts get the same tokens and context, so they stay in step.
        writeProjectFile(templatesFolder.getFile("ms_run.sh"),
                MicroservicePomHelper.createShRunScript(jvmArgsToken, bootModule, javassistModule,
                        jarToken, contextName), monitor);
        writeProjectFile(templatesFolder.getFile("ms_run.bat"),
                MicroservicePomHelper.createBatRunScript(jvmArgsToken, bootModule, javassistModule,
                        jarToken, contextName), monitor);
        writeProjectFile(templatesFolder.getFile("ms_run.ps1"),
                MicroservicePomHelper.createPs1RunScript(jvmArgsToken, bootModule, javassistModule,
                        jarToken, contextName), monitor);
    }

    /**
     * Copies the microservice assembly descriptor bundle resource into the project's assembly
     * resources folder as assembly.xml.
     */
    private void writeAssemblyDescriptor(ITalendProcessJavaProject talendProject, IProgressMonitor monitor)
            throws Exception {
        // Always written, whatever the security mode or metrics option, since the default-active
        // assembly profile needs it.
        final String content = MavenTemplateManager.getBundleTemplateContent(
                "org.talend.esb.standalone.microservice", "resources/soap_microservice_assembly.xml");
        final IFolder assembliesFolder = talendProject.getAssembliesFolder();
        if (!assembliesFolder.exists()) {
            assembliesFolder.create(IFolder.FORCE, true, monitor);
        }
        writeProjectFile(assembliesFolder.getFile("assembly.xml"), content, monitor);
    }

    /**
     * Text is always stored as UTF-8. An existing file is overwritten, otherwise created, and
     * FORCE applies in both cases.
     */
    private static void writeProjectFile(IFile file, String content, IProgressMonitor monitor)
            throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
        if (file.exists()) {
            file.setContents(in, IResource.FORCE, monitor);
        } else {
            file.create(in, IResource.FORCE, monitor);
        }
    }

    /**
     * Used both for the build finalName in create and for talend.job.finalName in addProperties,
     * so the two always agree.
     */
    protected String getFinalName(Property property) {
        return JavaResourcesHelper.getJobJarName(property.getLabel(), property.getVersion());
    }
}
