/*
 * Runs the microservice export action against a host built inside a temporary folder and checks
 * what the action leaves behind. setUpHost opens a workspace, starts the plug-in and turns Maven
 * offline. It also builds a selection that nests Route orders and a plain item two folders deep,
 * and places the route's built jar where the export looks for it. The successful export expects
 * the scratch folder under the redirected temp directory to be gone and Maven back online. The
 * failed one expects the scratch folder gone too, but Maven still offline.
 */
package org.talend.esb.standalone.microservice.maven.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.esb.microservice.example.HostExample;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;

public class JavaCamelJobScriptsExportMicroServiceActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The JVM-wide temp directory as it was before setUpHost redirects it; stopHost puts it back
     * so later tests do not write into this test's folder.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");

    private MicroservicePlugin plugin;

    private List<IRepositoryNode> selection;

    /** Selected: a folder holding a folder with Route "orders" (built into its target jar) and a non-process item. */
    @Before
    public void setUpHost() throws Exception {
        HostExample.openProject(tmp.newFolder("workspace"), new Properties());
        HostExample.registerServices();
        plugin = HostExample.startPlugin();
        // Redirecting the temp directory lets the tests check for tmp/esbmicroservice under the
        // rule's root, and lets the rule delete anything left there.
        System.setProperty("java.io.tmpdir", tmp.newFolder("tmp").getPath());
        ProcessItem orders = HostExample.route("orders", "0.1");
        // A plain Item linked both ways to its property; it is not a process, and the export is
        // expected to skip it, since the destination ends up holding only the route's jar.
        Item doc = new Item();
        doc.setProperty(new Property());
        doc.getProperty().setItem(doc);
        IRepositoryNode folder = HostExample.node(ENodeType.SIMPLE_FOLDER, null, Arrays.asList(
                HostExample.node(ENodeType.REPOSITORY_ELEMENT, orders::getProperty, Collections.emptyList()),
                HostExample.node(ENodeType.REPOSITORY_ELEMENT, doc::getProperty, Collections.emptyList())));
        // The system folder on top means the action has to walk two folder levels to reach the
        // route.
        selection = Collections.singletonList(
                HostExample.node(ENodeType.SYSTEM_FOLDER, null, Collections.singletonList(folder)));
        // The jar sits under DEMO/poms/jobs/<label>_<version>/target, so for orders 0.1 it is
        // orders_0.1.jar; an empty file is enough because only its name and presence are checked.
        File target = new File(tmp.getRoot(), "workspace/DEMO/poms/jobs/orders_0.1/target/orders_0.1.jar");
        target.getParentFile().mkdirs();
        target.createNewFile();
        // Starting offline lets each test see whether run switched Maven back online.
        CommonsPlugin.setMavenOfflineState(true);
    }

    @After
    public void stopHost() throws Exception {
        // The temp directory is restored before the plug-in stops, so the stop runs with the
        // original setting.
        System.setProperty("java.io.tmpdir", tmpdir);
        plugin.stop(null);
    }

    @Test
    public void exportsSelectionThenRunsOnlineStep() throws Exception {
        File destination = tmp.newFolder("export");
        // Empty export choices, version 0.1, context Default and no progress monitor; the
        // destination folder exists, so the jar can be copied there.
        new JavaCamelJobScriptsExportMicroServiceAction(new HashMap<>(), selection, "0.1", destination.getPath(),
                "Default").run(null);
        assertArrayEquals(new String[] { "orders_0.1.jar" }, destination.list());
        assertFalse(new File(tmp.getRoot(), "tmp/esbmicroservice").exists());
        assertFalse(HostExample.isMavenOffline());
    }

    @Test
    public void failedBuildSkipsOnlineStep() throws Exception {
        // The destination lies under a folder that does not exist, which is the failing case these
        // assertions rely on.
        new JavaCamelJobScriptsExportMicroServiceAction(new HashMap<>(), selection, "0.1",
                new File(tmp.getRoot(), "missing/orders.jar").getPath(), "Default").run(null);
        assertFalse(new File(tmp.getRoot(), "tmp/esbmicroservice").exists());
        // After the failure the offline state set in setup is still on.
        assertTrue(HostExample.isMavenOffline());
    }
}
