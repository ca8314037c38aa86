/*
 * Tests BuildMicroServiceHandler on one Route, orders 0.1, against the host that HostExample sets
 * up in a temporary workspace. Each test opens the DEMO project, registers the host's services and
 * starts the plug-in, then checks the handler's target file, arguments and profile arguments, and
 * what it does on disk under poms/jobs/orders_0.1. They also check how build and prepare leave
 * m2e's offline preference and the microservice flag, including when the build throws or the
 * plug-in has stopped. Teardown clears the metrics property and stops the plug-in only if it still
 * runs.
 */
package org.talend.esb.microservice.maven.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.camel.core.model.camelProperties.impl.CamelProcessItemImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.properties.ProcessItem;
import org.talend.esb.microservice.example.HostExample;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildMicroServiceHandlerTest {

    private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

    /**
     * Helper sources that the build removes from the Route's package, leaving only the Route's own
     * class.
     */
    private static final String[] GENERATED = { "App.java", "ContextProperties.java", "MSContextProperties.java",
            "PropertiesWithType.java" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MicroservicePlugin plugin;

    /**
     * Created anew for each test, since JUnit makes a new instance for every test method.
     */
    private final ProcessItem route = HostExample.route("orders", "0.1");

    private File project;

    @Before
    public void setUpHost() throws Exception {
        // An empty description gives the default project label DEMO inside the temporary folder.
        HostExample.openProject(tmp.getRoot(), new Properties());
        HostExample.registerServices();
        plugin = HostExample.startPlugin();
        // The layout comes from HostExample's run-process service: poms/jobs/LABEL_VERSION.
        project = new File(tmp.getRoot(), "DEMO/poms/jobs/orders_0.1");
        // Each test starts online, whatever an earlier test left.
        CommonsPlugin.setMavenOfflineState(false);
    }

    @After
    public void stopHost() throws Exception {
        System.clearProperty("prometheus.metrics");
        // A test may already have stopped the plug-in, so it is stopped only while a default
        // instance exists.
        if (MicroservicePlugin.getDefault() != null) {
            plugin.stop(null);
        }
    }

    /**
     * Arguments alternate choice and value: choices(needAssembly, false) maps needAssembly to
     * false.
     */
    private static Map<ExportChoice, Object> choices(Object... pairs) {
        Map<ExportChoice, Object> choices = new EnumMap<>(ExportChoice.class);
        for (int i = 0; i < pairs.length; i += 2) {
            choices.put((ExportChoice) pairs[i], pairs[i + 1]);
        }
        return choices;
    }

    /**
     * Creates an empty file, with its parent folders, inside the Route's generated project.
     */
    private File touch(String path) throws Exception {
        File file = new File(project, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** As the host builds a Route, with metrics, while the user works offline. */
    @Test
    public void buildsRouteAsMicroservice() throws Exception {
        // With this property set, the constructor adds esbMetrics=true to the choices it is given.
        System.setProperty("prometheus.metrics", "true");
        touch("src/main/resources/config/old.properties");
        touch("src/main/java/old/Old.java");
        Map<ExportChoice, Object> choices = choices(ExportChoice.needLauncher, false, ExportChoice.needAssembly, true);
        BuildMicroServiceHandler handler = new BuildMicroServiceHandler(route, "0.1", "Default", choices);
        assertEquals(Boolean.TRUE, choices.get(ExportChoice.esbMetrics));
        assertTrue(((CamelProcessItemImpl) route).isExportMicroService());
        // The constructor already empties the project's config folder.
        assertArrayEquals(new String[0], new File(project, "src/main/resources/config").list());

        CommonsPlugin.setMavenOfflineState(true);
        // Offline is set just before prepare, so the assertion below shows that prepare turned it
        // off.
        handler.prepare(MONITOR, handler.getArguments());
        assertArrayEquals(new String[0], new File(project, "src/main/java").list());
        assertFalse(HostExample.isMavenOffline());

        for (String name : GENERATED) {
            touch("src/main/java/demo/orders_0_1/" + name);
        }
        File routeClass = touch("src/main/java/demo/orders_0_1/Orders.java");
        handler.build(MONITOR);
        // The build leaves the route class and removes the generated helpers, and the offline
        // setting is back afterwards.
        assertArrayEquals(new String[] { routeClass.getName() }, routeClass.getParentFile().list());
        assertTrue(HostExample.isMavenOffline());
        assertEquals(Boolean.TRUE, handler.getArguments().get("ESB_METRICS"));
        // needAssembly is true here, so the target is a zip even without the launcher.
        assertEquals("orders_0.1.zip", handler.getJobTargetFile().getName());
    }

    @Test
    public void profileArgs() {
        // With no choices, Maven sources and configs are excluded, running configs and binaries
        // are included, and the assembly is built.
        assertEquals("-P default-settings,!include-java-sources,!include-maven-resources,!include-microservice-configs,"
                + "include-microservice-running-configs,include-binaries,packaging-and-assembly",
                new BuildMicroServiceHandler(route, "0.1", "Default", choices()).getProfileArgs().toString());
        assertEquals("-P default-settings,!include-java-sources,!include-maven-resources,!include-microservice-configs,"
                + "include-microservice-running-configs,include-binaries,!packaging-and-assembly",
                new BuildMicroServiceHandler(route, "0.1", "Default", choices(ExportChoice.needMavenScript, false,
                        ExportChoice.buildImage, false, ExportChoice.needAssembly, false)).getProfileArgs().toString());
        assertEquals("-P default-settings,docker,include-java-sources,include-maven-resources,include-microservice-configs,"
                + "!include-microservice-running-configs,!include-binaries,packaging-and-assembly",
                new BuildMicroServiceHandler(route, "0.1", "Default", choices(ExportChoice.needMavenScript, true,
                        ExportChoice.buildImage, true, ExportChoice.needAssembly, true)).getProfileArgs().toString());
    }

    /**
     * A .jar only when neither needLauncher nor needAssembly is chosen (an absent needAssembly builds the assembly); no
     * ESB_METRICS without metrics.
     */
    @Test
    public void targetFileAndArguments() {
        BuildMicroServiceHandler plain = new BuildMicroServiceHandler(route, "0.1", "Default",
                choices(ExportChoice.needAssembly, false));
        assertEquals("orders_0.1.jar", plain.getJobTargetFile().getName());
        assertFalse(plain.getArguments().containsKey("ESB_METRICS"));
        assertEquals("orders_0.1.zip", new BuildMicroServiceHandler(route, "0.1", "Default",
                choices(ExportChoice.needLauncher, false)).getJobTargetFile().getName());
        assertEquals("orders_0.1.zip", new BuildMicroServiceHandler(route, "0.1", "Default",
                choices(ExportChoice.needLauncher, "TRUE", ExportChoice.needAssembly, false)).getJobTargetFile().getName());
        assertEquals("orders_0.1.zip", new BuildMicroServiceHandler(route, "0.1", "Default",
                choices(ExportChoice.needAssembly, true)).getJobTargetFile().getName());
    }

    /** The build runs online as a microservice; offline comes back only when it was set. */
    @Test
    public void buildForcesOnlineAndRestoresOffline() throws Exception {
        // Records, per build, the offline setting and the microservice flag at the time the build
        // asks for its other arguments; each build appends "falsetrue ".
        StringBuilder during = new StringBuilder();
        BuildMicroServiceHandler handler = new BuildMicroServiceHandler(route, "0.1", "Default", choices()) {

            @Override
            protected StringBuffer getOtherArgs() {
                during.append(HostExample.isMavenOffline()).append(CommonsPlugin.isESBMicorservice()).append(' ');
                return super.getOtherArgs();
            }
        };
        handler.build(MONITOR);
        assertFalse(HostExample.isMavenOffline());
        CommonsPlugin.setMavenOfflineState(true);
        handler.build(MONITOR);
        assertTrue(HostExample.isMavenOffline());
        assertEquals("falsetrue falsetrue ", during.toString());
        assertFalse(CommonsPlugin.isESBMicorservice());

        // A build that throws still restores offline and clears the microservice flag.
        BuildMicroServiceHandler failing = new BuildMicroServiceHandler(route, "0.1", "Default", choices()) {

            @Override
            protected StringBuffer getOtherArgs() {
                throw new IllegalStateException("build failed");
            }
        };
        assertThrows(IllegalStateException.class, () -> failing.build(MONITOR));
        assertTrue(HostExample.isMavenOffline());
        assertFalse(CommonsPlugin.isESBMicorservice());
    }

    /** Failures before the host's prepare (here: no plug-in to ask through) are swallowed. */
    @Test
    public void prepareSwallowsRunnerFailure() throws Exception {
        // Stopping the plug-in first makes the step before the host's prepare fail; prepare still
        // creates src/main/resources and leaves offline as it was.
        plugin.stop(null);
        CommonsPlugin.setMavenOfflineState(true);
        new BuildMicroServiceHandler(route, "0.1", "Default", choices()).prepare(MONITOR, null);
        assertTrue(new File(project, "src/main/resources").isDirectory());
        assertTrue(HostExample.isMavenOffline());
    }
}
