/*
 * Builds an in-memory host before every test, then runs the SOAP microservice POM creators and
 * checks the pom.xml and side files they write. The host is a workspace, a current project and two
 * jobs, where the first calls the second through tRunJob. It also registers stub repository,
 * library and run-process services, metrics modules and an esb config folder. All output lands in
 * projectDir, which the stub run-process service hands out as the job project. The create helper
 * must set the arguments map before calling create, and then parses the written pom.xml. The last
 * test loads the creator class again in a fresh class loader, with its own registry resource first
 * on the class path, to exercise the registry parsing rules.
 */
package org.talend.esb.standalone.microservice.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.service.prefs.Preferences;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IESBService;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ItemResourceUtil;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.librariesmanager.model.ModulesNeededProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.model.services.ServiceConnection;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.model.services.ServiceOperation;
import org.talend.repository.services.model.services.ServicePort;
import org.talend.repository.ui.utils.Log4jPrefsSettingManager;
import org.talend.repository.utils.EsbConfigUtils;

public class CreateMavenSOAPMicroservicePomTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the stub job project. The creator writes pom.xml and every generated file here, and
     * read resolves paths against it.
     */
    private File projectDir;

    /** The host: a project, a SAML service whose operation runs job1 (a tRunJob of job2), metrics, esb folder. */
    @Before
    public void setUpHost() throws Exception {
        FileResources.setWorkspace(tmp.getRoot());
        projectDir = tmp.newFolder("svc_project");
        org.talend.core.model.properties.Project emf = new org.talend.core.model.properties.Project();
        emf.setId(7);
        emf.setTechnicalLabel("DEMO");
        ProjectManager.getInstance().setCurrentProject(new Project(emf));
        // Fixes the version, so ${version} in the copied banner becomes "SOAP microservice 8.0.1".
        VersionUtils.setVersion("8.0.1", "8.0.1.b1");

        // job2 is built first and has no subjob. job1 points its tRunJob at s5job2, which is why
        // subJob shows up as a dependency of the service.
        ProcessItem job2 = job("s5job2", "subJob", "0.2", null);
        ProcessItem job1 = job("s5job1", "orderJob", "0.1", "s5job2");
        // Lets the repository factory resolve both jobs by property.
        ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.PROCESS, job1::getProperty);
        ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.PROCESS, job2::getProperty);
        // Maps the tS5Log component used by every job to log.jar. This becomes the "log" artifact
        // in the dependency list.
        ModulesNeededProvider.addModulesNeeded("tS5Log", new ModuleNeeded("log.jar", "mvn:org.example/log/1.0/jar"));

        ModuleNeeded boot = new ModuleNeeded("boot.jar", "mvn:org.example/boot/1.0/jar");
        ModuleNeeded javassist = new ModuleNeeded("javassist.jar", "mvn:org.example/javassist/1.0/jar");
        // The metrics module list holds talendCBP, boot and javassist, then consumption is passed,
        // then boot and javassist again on their own. The run script later expects -javaagent with
        // boot.jar and -Xbootclasspath/a with javassist.jar. metrics-lib is expected to hold
        // talendCBP.jar and consumption.jar.
        ModulesNeededProvider.setTalendMetricsModules(
                Arrays.asList(new ModuleNeeded("talendCBP.jar", "mvn:org.example/talendCBP/2.0/jar"), boot, javassist),
                new ModuleNeeded("consumption.jar", "mvn:org.example/consumption/3.0/jar"), boot, javassist);

        GlobalServiceRegister services = GlobalServiceRegister.getDefault();
        // Whatever service item is asked about, the stub reports s5job1 as its job.
        services.register(IESBService.class, item -> Collections.singletonList("s5job1"));
        services.register(ILibraryManagerService.class, new ILibraryManagerService() {
            public void installModules(java.util.Collection<ModuleNeeded> modules, IProgressMonitor monitor) {
            }

            // Stands in for a download by creating an empty file named after the module in the
            // target folder, so copying metrics jars into metrics-lib succeeds. It returns false
            // if the file cannot be created.
            public boolean retrieve(ModuleNeeded module, String path, boolean dialog, IProgressMonitor... monitors) {
                try {
                    return new File(path, module.getModuleName()).createNewFile();
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        });
        services.register(IRunProcessService.class, new IRunProcessService() {
            public org.talend.core.runtime.process.ITalendProcessJavaProject getTalendJobJavaProject(Property p) {
                // Every property maps to the same project, backed by projectDir.
                return () -> FileResources.project(projectDir);
            }

            public boolean isGeneratePomOnly() {
                return false;
            }

            public IProcessor createCodeProcessor(Property property, String contextName) {
                return null;
            }
        });

        // Creates esb/microservice with a banner, a Prometheus rules file and a SAML policy, then
        // registers the parent esb folder. The policy and banner contents are checked again after
        // they are copied.
        File esb = tmp.newFolder("esb", "microservice");
        Files.writeString(esb.toPath().resolve("banner.txt"), "SOAP microservice ${version}");
        Files.writeString(esb.toPath().resolve("jmx-prometheus.yaml"), "rules: []");
        Files.writeString(esb.toPath().resolve("org.talend.esb.job.saml.policy"), "<wsp:Policy/>");
        EsbConfigUtils.setEclipseEsbFolder(esb.getParentFile());
    }

    /**
     * Every job gets one tS5Log node. A job with a subjob also gets a tRunJob node and a Default
     * context with host=localhost, which ends up in contexts/Default.properties.
     */
    private static ProcessItem job(String id, String label, String version, String subjobId) {
        ProcessItem item = new ProcessItem();
        item.setProperty(property(id, label, version, item));
        item.setProcess(new ProcessType());
        item.getProcess().getNode().add(node("tS5Log", null));
        if (subjobId != null) {
            // The process id list is written as the id followed by "; ".
            item.getProcess().getNode().add(node("tRunJob", subjobId + "; "));
            ContextType context = new ContextType();
            context.setName("Default");
            ContextParameterType param = new ContextParameterType();
            param.setName("host");
            param.setValue("localhost");
            context.getContextParameter().add(param);
            item.getProcess().getContext().add(context);
        }
        return item;
    }

    /**
     * Every node carries a PROCESS:PROCESS_TYPE_PROCESS parameter. For nodes that call no job its
     * value is null.
     */
    private static NodeType node(String component, String processIds) {
        NodeType node = new NodeType();
        node.setComponentName(component);
        ElementParameterType param = new ElementParameterType();
        param.setName("PROCESS:PROCESS_TYPE_PROCESS");
        param.setValue(processIds);
        node.getElementParameter().add(param);
        return node;
    }

    /**
     * Links the property back to its item in both directions, since the code under test goes from
     * the property to the item.
     */
    static Property property(String id, String label, String version, Item item) {
        Property property = new Property();
        property.setId(id);
        property.setLabel(label);
        property.setVersion(version);
        property.setItem(item);
        return property;
    }

    /** A service item whose one operation references job s5job1, with the given additional info. */
    static ServiceItem service(String... info) {
        ServiceItem item = new ServiceItem();
        item.setProperty(property("s5svc", "Order Service", "0.1", item));
        item.setConnection(new ServiceConnection());
        ServiceOperation operation = new ServiceOperation();
        operation.setReferenceJobId("s5job1");
        ServicePort port = new ServicePort();
        port.getServiceOperation().add(operation);
        item.getConnection().getServicePort().add(port);
        // Reads info as key, value pairs. For example ("MS.Security.SAML", "true") adds one
        // additional-info entry. An odd number of arguments fails at info[i + 1].
        for (int i = 0; i < info.length; i += 2) {
            item.getConnection().getAdditionalInfo().put(info[i], info[i + 1]);
        }
        return item;
    }

    /**
     * A fixed processor: context Default, process "DI" and the single JVM argument -Xmx1g. The
     * lambdas rely on IContext and IProcess having one abstract method here.
     */
    static IProcessor processor(Item item) {
        return new IProcessor() {
            public Property getProperty() {
                return item.getProperty();
            }

            public org.talend.core.model.process.IContext getContext() {
                return () -> "Default";
            }

            public org.talend.core.model.process.IProcess getProcess() {
                return () -> "DI";
            }

            public String[] getJVMArgs() {
                return new String[] { "-Xmx1g" };
            }
        };
    }

    /**
     * Turns metrics on and asks for context Prod, runs create with a null progress monitor, then
     * parses pom.xml from projectDir. Prod only shows in the Docker properties; the run script
     * takes Default from the processor instead.
     */
    private Model create(CreateMavenSOAPMicroservicePom creator) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("ESB_METRICS", Boolean.TRUE);
        arguments.put("CONTEXT_NAME", "Prod");
        creator.setArgumentsMap(arguments);
        creator.create(null);
        try (FileReader reader = new FileReader(new File(projectDir, "pom.xml"))) {
            return new MavenXpp3Reader().read(reader);
        }
    }

    private String read(String path) throws Exception {
        return Files.readString(projectDir.toPath().resolve(path));
    }

    /**
     * Joins artifact ids in list order, so one string comparison also checks the order of the
     * dependencies.
     */
    private static String ids(List<Dependency> dependencies) {
        return dependencies.stream().map(Dependency::getArtifactId).collect(Collectors.joining(","));
    }

    @Test
    public void createWritesPomAndMicroserviceFiles() throws Exception {
        // Turns on SAML security and message logging for this service, and registers it so the
        // factory can resolve it.
        ServiceItem item = service("MS.Security.SAML", "true", "MS.LogMessages", "true");
        ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.SERVICES, item::getProperty);
        // Enables log4j with some content so that log4j2.xml is generated. The finally block
        // removes the flag so later tests do not inherit it.
        Preferences log4j = Log4jPrefsSettingManager.getInstance().getLog4jPreferences("log4jEnabled", false);
        log4j.putBoolean("log4jEnabled", true);
        log4j.put("log4jContent", "<Configuration/>");
        Model pom;
        try {
            pom = create(new CreateMavenSOAPMicroservicePom(processor(item),
                    FileResources.file(new File(projectDir, "pom.xml"))));
        } finally {
            log4j.remove("log4jEnabled");
        }

        // The list runs job bundle, subjob, component library, routines and crypto-utils first,
        // then the metrics jars, then the web stack. The cxf-rt-ws-security and
        // cxf-rt-features-logging entries come with SAML and message logging; the plain service in
        // the next test has no cxf-rt- artifact.
        assertEquals("orderJob-bundle,subJob,log,routines,crypto-utils,talendCBP,consumption,spring-boot-starter-web,"
                + "spring-boot-starter-actuator,micrometer-registry-prometheus,jaxb-runtime,"
                + "cxf-spring-boot-starter-jaxws,cxf-rt-ws-security,jaxb-core,cxf-rt-features-logging",
                ids(pom.getDependencies()));
        // The job bundle at index 0 carries nine exclusions.
        assertEquals(9, pom.getDependencies().get(0).getExclusions().size());
        // Index 7 is spring-boot-starter-web, 10 is jaxb-runtime and 14 is
        // cxf-rt-features-logging, counted from the list above.
        assertEquals("2.7.18", pom.getDependencies().get(7).getVersion());
        // jaxb-runtime runs on Java 17 and brings the activation implementation; CXF's WS-Security resolves
        assertEquals("2.3.9", pom.getDependencies().get(10).getVersion());
        assertEquals("3.5.6", pom.getDependencies().get(14).getVersion());
        // the host's project parent gives the Java level
        try (FileReader reader = new FileReader(new File(projectDir, pom.getParent().getRelativePath()))) {
            assertEquals("1.8", new MavenXpp3Reader().read(reader).getProperties().getProperty("maven.compiler.source"));
        }
        assertEquals(2, pom.getRepositories().size());
        assertEquals("[default-settings, include-binaries, include-microservice-running-configs, packaging-and-assembly]",
                pom.getProfiles().stream().map(p -> p.getId()).collect(Collectors.toList()).toString());
        // The plain variant keeps the label as typed, space included, and appends _version. The
        // Docker variant below gives order_service-0.1 instead.
        assertEquals("Order Service_0.1", pom.getBuild().getFinalName());
        // The second plugin's mainClass contains the project label lowercased, with DEMO becoming
        // demo.
        assertEquals("org.example.demo.job.App", ((org.codehaus.plexus.util.xml.Xpp3Dom) pom.getBuild().getPlugins()
                .get(1).getConfiguration()).getChild("mainClass").getValue());
        // Each JVM argument is followed by a space, hence "-Xmx1g " before the closing tag.
        assertTrue(read("pom.xml").contains("<talend.job.jvmargs>-Xmx1g </talend.job.jvmargs>"));

        String app = read("src/main/resources/config/application.properties");
        // ESB_METRICS=true is what turns on the Prometheus endpoint lines.
        assertTrue(app.contains("management.info.java.enabled=true\nmanagement.endpoint.prometheus.enabled=true"));
        assertTrue(app.contains("log.messages=true") && app.contains("security.mode=SAML")
                && app.contains("security.saml.policy=${MS_SECURITY_SAML_POLICY:config/org.talend.esb.job.saml.policy}"));
        assertEquals("<wsp:Policy/>", read("src/main/resources/config/org.talend.esb.job.saml.policy"));
        assertEquals("SOAP microservice 8.0.1", read("src/main/resources/config/banner.txt"));
        assertTrue(read("src/main/resources/config/contexts/Default.properties").contains("host=localhost"));
        // The metrics agent and boot class path come from the boot and javassist modules
        // registered in setUpHost.
        assertTrue(read("src/main/templates/ms_run.sh").contains("java ${talend.job.jvmargs} "
                + "-javaagent:metrics-lib/boot.jar -Xbootclasspath/a:metrics-lib/javassist.jar "
                + "-jar ${project.build.finalName}.jar --context=Default"));
        // These files are only checked for existence, not content.
        for (String path : new String[] { "src/main/resources/config/saml-signature.properties",
                "src/main/resources/config/saml-signature.README.txt", "src/main/resources/config/jmx-prometheus.yaml",
                "src/main/templates/ms_run.bat", "src/main/templates/ms_run.ps1", "src/main/templates/ms_jobInfo.properties",
                "src/main/resources/config/log4j2.xml", "metrics-lib/talendCBP.jar", "metrics-lib/consumption.jar", "src/main/assemblies/assembly.xml" }) {
            assertTrue(path, new File(projectDir, path).exists());
        }
    }

    @Test
    public void libModeUsesSystemPathsAndPlainServiceSkipsCxfExtras() throws Exception {
        // A service with no additional info means no SAML and no message logging.
        CreateMavenSOAPMicroservicePom creator = new CreateMavenSOAPMicroservicePom(processor(service()),
                FileResources.file(new File(projectDir, "pom.xml")));
        // Lib mode points dependencies at ${project.basedir}/lib through systemPath instead of
        // using resolved artifacts. Index 0 becomes orderJob rather than orderJob-bundle.
        creator.setBundleLocalArtifactsInLib(true);
        Model pom = create(creator);

        Dependency job = pom.getDependencies().get(0);
        assertEquals("orderJob", job.getArtifactId());
        assertEquals("${project.basedir}/lib/orderJob-0.1.jar", job.getSystemPath());
        assertEquals("${project.basedir}/lib/talend-routines-system.jar", pom.getDependencies().get(4).getSystemPath());
        assertFalse(ids(pom.getDependencies()).contains("cxf-rt-"));
        // Only one build plugin is written here.
        assertEquals(1, pom.getBuild().getPlugins().size());
        // the jobs' system-scope jars go into the executable jar
        assertEquals("true", ((org.codehaus.plexus.util.xml.Xpp3Dom) pom.getBuild().getPlugins().get(0).getConfiguration())
                .getChild("includeSystemScope").getValue());
        // Without the SAML flag the security mode is NO and no signature properties are written.
        assertTrue(read("src/main/resources/config/application.properties").contains("security.mode=NO"));
        assertFalse(new File(projectDir, "src/main/resources/config/saml-signature.properties").exists());
    }

    @Test
    public void dockerVariantNamesByLabelAndListensOnAllHosts() throws Exception {
        ServiceItem item = service();
        // The mixed-case location Sub/Dir is used to check lowercasing.
        ItemResourceUtil.setItemLocation(item.getProperty(), FileResources.folder(tmp.newFolder("services")), "Sub/Dir");
        Model pom = create(new CreateMavenDataServiceMicroserviceDockerPom(processor(item),
                FileResources.file(new File(projectDir, "pom.xml"))));

        // Lowercases the label, replaces the space with an underscore, and joins the version with
        // a hyphen.
        assertEquals("order_service-0.1", pom.getBuild().getFinalName());
        assertEquals("true", pom.getProperties().getProperty("talend.appint.microservice"));
        assertEquals("demo", pom.getProperties().getProperty("talend.project.name.lowercase"));
        // The folder is lowercased and ends with a slash.
        assertEquals("sub/dir/", pom.getProperties().getProperty("talend.job.folder"));
        assertEquals("Prod", pom.getProperties().getProperty("talend.job.context"));
        // The Docker variant writes no profiles at all.
        assertTrue(pom.getProfiles().isEmpty());
        // Listens on all interfaces.
        assertTrue(read("src/main/resources/config/application.properties").contains("server.host=0.0.0.0"));
    }

    /** The registry rules, each on its own registry put first on the class path of a fresh class loader. */
    @Test
    public void registryRules() throws Exception {
        // [v] holds version keys, and [common] and [soap] hold groupId,artifactId,version entries,
        // while the [other] section adds nothing. ${key} is looked up once in [v]: x gets 1.0, but
        // y gets the literal ${a} because b's own value is not expanded again. Only x and y come
        // back, hence size 2.
        Map<?, ?> artifacts = runtimeArtifacts("[v]\na=1.0\nb=${a}\n[common]\nx=g,x,${a}\n[soap]\ny=g,y,${b}\n[other]\nz=1");
        assertEquals("[g, x, 1.0]", Arrays.toString((String[]) artifacts.get("x")));
        assertEquals("[g, y, ${a}]", Arrays.toString((String[]) artifacts.get("y")));
        assertEquals(2, artifacts.size());

        // In order, the cases are: an entry with two fields, a version key missing from [v], the
        // same key in [v] and [common], and a registry with versions but no entries.
        String[][] failures = { { "[common]\nx=g,x", "entry 'x' must be groupId,artifactId,version" },
                { "[common]\nx=g,x,${nope}", "undefined version key 'nope'" },
                { "[v]\nx=1\n[common]\nx=g,x,1", "duplicate key 'x'" },
                { "[v]\na=1.0", "declares no dependency entries" } };
        for (String[] failure : failures) {
            try {
                runtimeArtifacts(failure[0]);
                // Reached only if no exception was thrown. The expected message fragment is used
                // as the failure text.
                fail(failure[1]);
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(failure[1]));
            }
        }
    }

    /**
     * Writes the registry as resources/create_maven_camel_pom.properties in a temp folder placed
     * before the JVM class path. The platform loader is the parent, so the creator class is
     * defined afresh and reads this resource rather than sharing state with the already loaded
     * copy.
     */
    private Map<?, ?> runtimeArtifacts(String registry) throws Exception {
        Path dir = tmp.newFolder().toPath();
        Files.createDirectories(dir.resolve("resources"));
        Files.writeString(dir.resolve("resources/create_maven_camel_pom.properties"), registry);
        List<URL> urls = new ArrayList<>();
        urls.add(dir.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Method method = loader.loadClass(CreateMavenSOAPMicroservicePom.class.getName())
                    .getDeclaredMethod("getRuntimeArtifacts");
            method.setAccessible(true);
            // getRuntimeArtifacts is static, so it is invoked with a null receiver.
            return (Map<?, ?>) method.invoke(null);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper, so the registry's IllegalStateException reaches the
            // caller's catch block.
            throw (Exception) e.getCause();
        }
    }
}
