/*
 * Exercises the SOAP microservice build from provider to Maven command line. The provider picks
 * the plain or Docker handler from the parameters. prepare lays out the service project: operation
 * mapping, pom and generated App launcher. build jars the operation jobs into lib and prints the
 * command. setUpHost fakes the host with project DEMO, a WSDL file, three jobs, service Greeter
 * and stub library and run-process services; each item's project folder is root/<label>. The
 * choice map and the installed list are shared by the stubs, parameters() and the tests, so a test
 * changes a build by editing choice or the service before calling prepared().
 */
package org.talend.esb.standalone.microservice.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.services.IDesignerDockerService;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.librariesmanager.model.ModulesNeededProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.model.services.ServiceConnection;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.model.services.ServiceOperation;
import org.talend.repository.services.model.services.ServicePort;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildSOAPMicroserviceHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The temporary workspace root; the run-process stub places each item's project at
     * root/<label>, so Greeter's files are read from root/Greeter.
     */
    private File root;

    private ServiceItem service;

    /**
     * Filled by the stub's installModules, so the build test can check which modules the build
     * asked to install.
     */
    private final List<ModuleNeeded> installed = new ArrayList<>();

    /**
     * Handed to every handler by reference as ChoiceOption, so entries put after prepare are still
     * seen by the handler, as the Docker test relies on.
     */
    private final Map<ExportChoice, Object> choice = new HashMap<>();

    /**
     * The host: project DEMO, service Greeter (WSDL, MS.LogMessages, basic security) whose operations greet and
     * farewell run the jobs SayHello (a tRunJob of Greeting) and Farewell; each item is built in its own folder.
     */
    @Before
    public void setUpHost() throws Exception {
        root = tmp.getRoot();
        FileResources.setWorkspace(root);
        org.talend.core.model.properties.Project emf = new org.talend.core.model.properties.Project();
        emf.setTechnicalLabel("DEMO");
        ProjectManager.getInstance().setCurrentProject(new Project(emf));
        // The WSDL sits under the project folder at the relative path the service connection gives
        // below. The first launcher test expects its service name, port name and namespace in
        // App.java, and publishing at /greeter where the address location ends in
        // services/greeter/.
        Path wsdl = Files.createDirectories(root.toPath().resolve("DEMO/services")).resolve("Greeter_0.1.wsdl");
        Files.writeString(wsdl, "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap="
                + "'http://schemas.xmlsoap.org/wsdl/soap/' targetNamespace='http://example.org/greeter'>"
                + "<service name='GreeterService'><port name='GreeterPort' binding='b'>"
                + "<soap:address location='http://localhost:8090/services/greeter/'/></port></service></definitions>");

        // Greeting is reached only through SayHello's tRunJob; no operation names it, so it must
        // still end up in lib as a dependency.
        job("s6sub", "Greeting", null);
        job("s6job1", "SayHello", "s6sub");
        job("s6job2", "Farewell", null);
        service = new ServiceItem();
        service.setProperty(property("s6svc", "Greeter", service));
        service.setConnection(new ServiceConnection());
        service.getConnection().setWSDLPath("services/Greeter_0.1.wsdl");
        // These two flags drive the launcher's optional sections: logging is kept when the value
        // parses as true, and security is kept for the options basic or saml.
        service.getConnection().getAdditionalInfo().put("MS.LogMessages", "true");
        service.getConnection().getAdditionalInfo().put("MS.Security.Basic", "true");
        ServicePort port = new ServicePort();
        port.getServiceOperation().add(operation("greet", "s6job1"));
        port.getServiceOperation().add(operation("farewell", "s6job2"));
        service.getConnection().getServicePort().add(port);

        // One metrics module fills all four slots of the provider, so setup needs no further
        // metrics jars.
        ModuleNeeded metrics = new ModuleNeeded("talendCBP.jar", "mvn:org.example/talendCBP/1.0/jar");
        ModulesNeededProvider.setTalendMetricsModules(Arrays.asList(metrics), metrics, metrics, metrics);
        GlobalServiceRegister services = GlobalServiceRegister.getDefault();
        // The library stub only records installs, and retrieve reports success for every module,
        // so nothing is downloaded.
        services.register(ILibraryManagerService.class, new ILibraryManagerService() {
            public void installModules(Collection<ModuleNeeded> modules, IProgressMonitor monitor) {
                installed.addAll(modules);
            }

            public boolean retrieve(ModuleNeeded module, String path, boolean dialog, IProgressMonitor... monitors) {
                return true;
            }
        });
        // Each item gets a project folder named after its label, created on demand, so SayHello,
        // Farewell and Greeter land in separate folders under root.
        services.register(IRunProcessService.class, new IRunProcessService() {
            public ITalendProcessJavaProject getTalendJobJavaProject(Property property) {
                File dir = new File(root, property.getLabel());
                dir.mkdirs();
                return () -> FileResources.project(dir);
            }

            // Reporting false here means the build is a full one rather than a pom-only one.
            public boolean isGeneratePomOnly() {
                return false;
            }

            // The processor only needs to expose the property, the chosen context name, a DI
            // process and an empty set of JVM arguments.
            public IProcessor createCodeProcessor(Property property, String contextName) {
                return new IProcessor() {
                    public Property getProperty() {
                        return property;
                    }

                    public IContext getContext() {
                        return () -> contextName;
                    }

                    public IProcess getProcess() {
                        return () -> "DI";
                    }

                    public String[] getJVMArgs() {
                        return new String[0];
                    }
                };
            }
        });
    }

    /**
     * Links property and item both ways and fixes version 0.1, which appears in the expected names
     * such as SayHello-0.1.jar and demo.sayhello_0_1.SayHello.
     */
    private static Property property(String id, String label, Item item) {
        Property property = new Property();
        property.setId(id);
        property.setLabel(label);
        property.setVersion("0.1");
        property.setItem(item);
        item.setProperty(property);
        return property;
    }

    /**
     * Each job gets one node: a tRunJob whose PROCESS_TYPE_PROCESS names the subjob id, or a
     * tS6Log with a null value when there is no subjob. The item is then registered as a process
     * with the repository factory.
     */
    private static void job(String id, String label, String subjobId) {
        ProcessItem item = new ProcessItem();
        property(id, label, item);
        item.setProcess(new ProcessType());
        NodeType node = new NodeType();
        node.setComponentName(subjobId != null ? "tRunJob" : "tS6Log");
        ElementParameterType param = new ElementParameterType();
        param.setName("PROCESS_TYPE_PROCESS");
        param.setValue(subjobId);
        node.getElementParameter().add(param);
        item.getProcess().getNode().add(node);
        ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.PROCESS, item::getProperty);
    }

    /**
     * Ties an operation name to a job id; the mapping file is expected to map the name to that
     * job's class.
     */
    private static ServiceOperation operation(String name, String jobId) {
        ServiceOperation operation = new ServiceOperation();
        operation.setName(name);
        operation.setReferenceJobId(jobId);
        return operation;
    }

    /**
     * A new map on each call, so a test can drop a key without touching the others, while
     * ChoiceOption stays the same shared choice map.
     */
    private Map<String, Object> parameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Item", service);
        parameters.put("Version", "0.1");
        parameters.put("ContextGroup", "Default");
        parameters.put("ChoiceOption", choice);
        return parameters;
    }

    /**
     * prepare gets no monitor and an empty parameter map; the cast assumes the plain handler,
     * which the Docker handler test casts further.
     */
    private BuildSOAPMicroserviceHandler prepared() throws Exception {
        BuildSOAPMicroserviceHandler handler = (BuildSOAPMicroserviceHandler) new BuildSOAPMicroserviceProvider()
                .createBuildExportHandler(parameters());
        handler.prepare(null, new HashMap<>());
        return handler;
    }

    private String read(String path) throws Exception {
        return Files.readString(root.toPath().resolve(path));
    }

    /** Compiled classes of a job, with the OSGi files its OSGi build leaves there. */
    private void compiled(String job) throws Exception {
        // Besides a class, each job gets the feature and blueprint files that the build test
        // expects to be left out of the job jar.
        for (String file : new String[] { "demo/App.class", "feature/feature.xml", "OSGI-INF/blueprint/blueprint.xml" }) {
            Files.createDirectories(root.toPath().resolve(job + "/target/classes/" + file).getParent());
            Files.writeString(root.toPath().resolve(job + "/target/classes/" + file), file);
        }
    }

    @Test
    public void providerNeedsItemVersionContextAndPicksDockerOnBooleanBuildImage() {
        BuildSOAPMicroserviceProvider provider = new BuildSOAPMicroserviceProvider();
        // Leaving out any one of the three keys makes the provider return no handler.
        for (String key : new String[] { "Item", "Version", "ContextGroup" }) {
            Map<String, Object> parameters = parameters();
            parameters.remove(key);
            assertNull(key, provider.createBuildExportHandler(parameters));
        }
        // The string "true" still yields the plain handler; only a Boolean value selects the
        // Docker one.
        choice.put(ExportChoice.buildImage, "true");
        assertSame(BuildSOAPMicroserviceHandler.class, provider.createBuildExportHandler(parameters()).getClass());
        choice.put(ExportChoice.buildImage, Boolean.TRUE);
        assertSame(BuildSOAPMicroserviceDockerHandler.class, provider.createBuildExportHandler(parameters()).getClass());
        // without export choices, metrics still turn on
        Map<String, Object> parameters = parameters();
        parameters.remove("ChoiceOption");
        System.setProperty("prometheus.metrics", "true");
        try {
            assertSame(BuildSOAPMicroserviceHandler.class, provider.createBuildExportHandler(parameters).getClass());
        } finally {
            // Cleared in finally so the property does not reach later tests even when the
            // assertion fails.
            System.clearProperty("prometheus.metrics");
        }
    }

    @Test
    public void prepareWritesMappingPomAndLauncherWithoutOsgiResources() throws Exception {
        // The OSGi resource folders exist before prepare, so the assertions below show that
        // prepare deletes them.
        Files.createDirectories(root.toPath().resolve("Greeter/src/main/resources/feature"));
        Files.createDirectories(root.toPath().resolve("Greeter/src/main/resources/OSGI-INF/blueprint"));
        prepared();

        assertFalse(new File(root, "Greeter/src/main/resources/feature").exists());
        assertFalse(new File(root, "Greeter/src/main/resources/OSGI-INF/blueprint").exists());
        Properties mapping = new Properties();
        try (FileInputStream in = new FileInputStream(new File(root, "Greeter/src/main/resources/ms-operations.properties"))) {
            mapping.load(in);
        }
        // A job class name combines the lowercase project, the lowercase label with version 0.1
        // written as 0_1, and the label: demo.sayhello_0_1.SayHello.
        assertEquals("demo.sayhello_0_1.SayHello", mapping.get("greet"));
        assertEquals("demo.farewell_0_1.Farewell", mapping.get("farewell"));
        // the OSGi job handlers laid out the operation jobs' projects, not the subjob's
        assertTrue(new File(root, "SayHello/src/main/java").isDirectory() && new File(root, "Farewell/src/main/java").isDirectory());
        // Greeting, used only as a subjob, gets no project layout of its own.
        assertFalse(new File(root, "Greeting/src/main/java").exists());
        String pom = read("Greeter/pom.xml");
        // With basic security on, the pom is expected to carry the CXF ws-security dependency and
        // to name org.example.demo.job.App.
        assertTrue(pom.contains("<artifactId>cxf-rt-ws-security</artifactId>") && pom.contains("org.example.demo.job.App"));

        // The launcher's path mirrors its package, org.example.demo.job.
        String app = read("Greeter/src/main/java/org/example/demo/job/App.java");
        assertTrue(app.startsWith("package org.example.demo.job;"));
        assertTrue(app.contains("serviceName = \"GreeterService\", portName = \"GreeterPort\""));
        // wsdlLocation holds only the WSDL file name, not its project path.
        assertTrue(app.contains("targetNamespace = \"http://example.org/greeter\", wsdlLocation = \"Greeter_0.1.wsdl\""));
        // The context defaults to the ContextGroup parameter, Default, when no context property is
        // given.
        assertTrue(app.contains("endpoint.publish(\"/greeter\");") && app.contains("getProperty(\"context\", \"Default\")"));
        assertTrue(app.contains("new LoggingFeature()") && app.contains("secure(endpoint, env);"));
    }

    @Test
    public void launcherWithoutWsdlOrFlagsTakesDefaultsAndLeavesOutLoggingAndSecurity() throws Exception {
        service.getConnection().setWSDLPath(null);
        service.getConnection().getAdditionalInfo().clear();
        prepared();

        String app = read("Greeter/src/main/java/org/example/demo/job/App.java");
        assertTrue(app.contains("serviceName = \"Greeter\", portName = \"Greeter\""));
        assertTrue(app.contains("\"http://www.example.com\", wsdlLocation = \"Greeter.wsdl\""));
        assertTrue(app.contains("endpoint.publish(\"/Greeter\");"));
        // Both optional sections are dropped and no template marker is left in the output.
        assertFalse(app.contains("LoggingFeature") || app.contains("secure(") || app.contains("<%"));
    }

    @Test
    public void buildJarsJobsIntoLibThenRunsTheHostBuild() throws Exception {
        // Farewell and Greeting are compiled but SayHello is not, so the first build is expected
        // to stop at that operation job.
        BuildSOAPMicroserviceHandler handler = prepared();
        compiled("Farewell");
        compiled("Greeting");
        try {
            handler.build(null);
            fail("SayHello has no compiled classes");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("SOAP microservice build: compiled classes not found "
                    + "for operation job 'SayHello'. The system-scope dependency in the service POM will not resolve.\n"
                    + "  handler.getJobTargetFile() = "));
        }

        compiled("SayHello");
        // A stale Greeting jar is left in lib; the later check that it holds demo/App.class shows
        // the build replaced it.
        Files.writeString(root.toPath().resolve("Greeter/lib/Greeting-0.1.jar"), "left by an earlier build");
        String version = PomIdsHelper.getCodesVersion();
        // The routines jar is placed in a local repository at root/m2, under the group path
        // org/example/demo/code/routines and the current codes version; maven.repo.local points
        // there during the build.
        Path routines = root.toPath().resolve("m2/org/example/demo/code/routines/" + version + "/routines-" + version + ".jar");
        Files.createDirectories(routines.getParent());
        Files.writeString(routines, "jar");
        // A routines provider bundle with a routines/system folder, which the build is expected to
        // pack into talend-routines-system.jar.
        Files.createDirectories(root.toPath().resolve("provider/routines/system"));
        Platform.addBundle("org.talend.designer.routines.provider", new File(root, "provider"));
        // tS6Log, the component of both leaf jobs, now needs log.jar, which the build must pass to
        // the library stub for installation.
        ModulesNeededProvider.addModulesNeeded("tS6Log", new ModuleNeeded("log.jar", "mvn:org.example/log/1.0/jar"));
        // System.out is captured because the host build prints its Maven command line, and that
        // output is the only way to check it here.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("maven.repo.local", new File(root, "m2").getPath());
        System.setOut(new PrintStream(printed, true));
        try {
            handler.build(null);
        } finally {
            System.setOut(out);
            System.clearProperty("maven.repo.local");
        }

        assertTrue(installed.contains(new ModuleNeeded("log.jar", "mvn:org.example/log/1.0/jar")));
        try (JarFile jar = new JarFile(new File(root, "Greeter/lib/SayHello-0.1.jar"))) {
            assertTrue(jar.getEntry("demo/App.class") != null && jar.getEntry("feature/") != null);
            assertNull(jar.getEntry("feature/feature.xml"));
            assertNull(jar.getEntry("OSGI-INF/blueprint/blueprint.xml"));
        }
        try (JarFile jar = new JarFile(new File(root, "Greeter/lib/Greeting-0.1.jar"))) {
            assertTrue(jar.getEntry("demo/App.class") != null);
        }
        for (String jar : new String[] { "Farewell-0.1.jar", "routines-" + version + ".jar" }) {
            assertTrue(jar, new File(root, "Greeter/lib/" + jar).isFile());
        }
        try (JarFile jar = new JarFile(new File(root, "Greeter/lib/talend-routines-system.jar"))) {
            assertTrue(jar.getEntry("routines/system/") != null);
        }
        // The expected command runs package on Greeter's pom, with -U, tests skipped and a profile
        // list that turns on running configs and binaries and turns off sources, resources,
        // configs and assembly.
        assertTrue(printed.toString(), printed.toString().contains(new File(root, "Greeter/pom.xml").getPath()
                + " package -P default-settings,!include-java-sources,!include-maven-resources,"
                + "!include-microservice-configs,include-microservice-running-configs,include-binaries,"
                + "!packaging-and-assembly -U -Dmaven.test.skip=true"));
    }

    @Test
    public void dockerHandlerWritesDockerfileAndImageArguments() throws Exception {
        // The Docker stub returns the Dockerfile text, which prepare is expected to write to
        // Greeter/temp/Dockerfile unchanged.
        GlobalServiceRegister.getDefault().register(IDesignerDockerService.class, () -> "FROM eclipse-temurin:17\n");
        choice.put(ExportChoice.buildImage, Boolean.TRUE);
        choice.put(ExportChoice.pushImage, Boolean.TRUE);
        choice.put(ExportChoice.imageName, "greeter");
        choice.put(ExportChoice.imageTag, "1.0");
        choice.put(ExportChoice.dockerHost, "tcp://docker:2375");
        choice.put(ExportChoice.pushRegistry, "registry:5000");
        choice.put(ExportChoice.registryUsername, "user");
        choice.put(ExportChoice.registryPassword, "secret");
        // The cast holds because buildImage is Boolean TRUE at the time the provider runs.
        BuildSOAPMicroserviceDockerHandler handler = (BuildSOAPMicroserviceDockerHandler) prepared();

        assertEquals("FROM eclipse-temurin:17\n", read("Greeter/temp/Dockerfile"));
        String pom = read("Greeter/pom.xml");
        // The final name joins the image name and the version: greeter-0.1.
        assertTrue(pom.contains("<finalName>greeter-0.1</finalName>") && pom.contains("<talend.appint.microservice>"));
        assertTrue(new File(root, "Greeter/src/main/assemblies/assembly.xml").isFile());
        // For the Docker handler the profiles add docker, microservice configs and
        // packaging-and-assembly, and keep sources and resources out.
        assertEquals("-P default-settings,docker,!include-java-sources,!include-maven-resources,"
                + "include-microservice-configs,include-microservice-running-configs,include-binaries,"
                + "packaging-and-assembly", handler.getProfileArgs().toString());
        // The change is picked up without preparing again, because the handler reads the shared
        // choice map, and java sources stay excluded.
        choice.put(ExportChoice.needMavenScript, Boolean.FALSE);
        assertTrue(handler.getProfileArgs().toString().contains("!include-java-sources"));
        // The image arguments follow a fixed order: host, name, tag, registry, user name,
        // password, then the test skip.
        assertEquals("-Djkube.docker.host=tcp://docker:2375 -Dtalend.docker.name=greeter -Dtalend.docker.tag=1.0 "
                + "-Djkube.docker.push.registry=registry:5000 -Djkube.docker.push.username=user "
                + "-Djkube.docker.push.password=secret -Dmaven.test.skip=true", handler.getOtherArgs().toString());
        // The goal follows the choices: deploy while pushImage is set, install with buildImage
        // alone, package once buildImage is false.
        assertEquals("deploy", handler.getMavenGoal());
        choice.remove(ExportChoice.pushImage);
        assertEquals("install", handler.getMavenGoal());
        choice.put(ExportChoice.buildImage, false);
        assertEquals("package", handler.getMavenGoal());
    }
}
