/*
 * Checks how the plug-in's start and stop handle the project setting
 * ms_standalone_application_properties. Setup opens project DEMO in a temporary workspace, starts
 * the plug-in, registers its template manager under PLUGIN_ID and stores a value for the key. The
 * host's template lookup then returns that value instead of the bundled
 * resources/application.properties. On stop, the tests expect the singleton cleared and the value
 * written into an existing settings file, and no settings folder created when none was there.
 */
package org.talend.esb.standalone.microservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.core.model.general.Project;
import org.talend.designer.maven.template.MavenTemplateManager;
import org.talend.esb.standalone.microservice.maven.template.MicroserviceMavenTemplateManager;
import org.talend.repository.ProjectManager;

public class MicroservicePluginTest {

    /**
     * The same key is used to store the value and to look up the template content.
     */
    private static final String KEY = "ms_standalone_application_properties";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MicroservicePlugin plugin = new MicroservicePlugin();

    private File settingsFile;

    /** The host opens project DEMO, starts the plug-in and registers its template manager. */
    @Before
    public void startByHost() throws Exception {
        FileResources.setWorkspace(tmp.getRoot());
        org.talend.core.model.properties.Project emf = new org.talend.core.model.properties.Project();
        emf.setTechnicalLabel("DEMO");
        ProjectManager.getInstance().setCurrentProject(new Project(emf));
        // The settings file is expected at DEMO/.settings/<PROPERTIES_FILE_NAME> under the
        // workspace root.
        settingsFile = new File(tmp.getRoot(), "DEMO/.settings/" + MicroservicePlugin.PROPERTIES_FILE_NAME);
        plugin.start(null);
        MavenTemplateManager.getTemplateManagerMap().put(MicroservicePlugin.PLUGIN_ID,
                new MicroserviceMavenTemplateManager());
        // The value is stored after the manager is registered; the lookup at the start of the
        // first test must return it in place of the bundled file.
        plugin.getProjectPreferenceManager().getPreferenceStore().setValue(KEY, "server.port=8065\n");
    }

    @After
    public void closeProject() {
        // The template manager map is reached through a static call, so the entry is removed to
        // keep it from reaching other tests.
        MavenTemplateManager.getTemplateManagerMap().remove(MicroservicePlugin.PLUGIN_ID);
        ProjectManager.getInstance().setCurrentProject(null);
    }

    @Test
    public void stopWritesProjectSettingIntoSettingsFile() throws Exception {
        // The file is created empty, so the only content it can hold afterwards is what stop
        // writes.
        settingsFile.getParentFile().mkdirs();
        settingsFile.createNewFile();
        assertSame(plugin, MicroservicePlugin.getDefault());
        assertEquals("server.port=8065\n", MavenTemplateManager.getTemplateContent(null, KEY,
                MicroservicePlugin.PLUGIN_ID, "resources/application.properties", null));

        plugin.stop(null);
        assertNull(MicroservicePlugin.getDefault());
        assertEquals("server.port=8065\n", new String(Files.readAllBytes(settingsFile.toPath())));
    }

    @Test
    public void stopCreatesNoSettingsFile() throws Exception {
        plugin.stop(null);
        // Without an existing .settings folder, stop is expected to leave the workspace untouched.
        assertFalse(settingsFile.getParentFile().exists());
    }
}
