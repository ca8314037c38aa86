/*
 * Tests that the SOAP microservice build provider picks its POM creator class from a parameter
 * map, and returns null when the map is missing, empty or has a bad entry. The parameters helper
 * builds a valid map and sets the current project as a side effect. Each test then changes entries
 * of that map and checks either the class of the returned creator or a null result.
 */
package org.talend.esb.standalone.microservice.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.ItemResourceUtil;
import org.talend.core.runtime.repository.build.IMavenPomCreator;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildSOAPMicroserviceProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a complete, valid map (processor, pom file handle, item) so a test can break exactly
     * one entry. It also sets the process-wide current project with technical label DEMO, so
     * calling it again resets that global state.
     */
    private Map<String, Object> parameters(ServiceItem item) {
        org.talend.core.model.properties.Project emf = new org.talend.core.model.properties.Project();
        emf.setTechnicalLabel("DEMO");
        ProjectManager.getInstance().setCurrentProject(new Project(emf));
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Processor", CreateMavenSOAPMicroservicePomTest.processor(item));
        parameters.put("PomFile", FileResources.file(new File(tmp.getRoot(), "pom.xml")));
        parameters.put("Item", item);
        return parameters;
    }

    @Test
    public void createPomCreatorPicksVariantAndSetsRelativePath() throws Exception {
        ServiceItem item = CreateMavenSOAPMicroservicePomTest.service();
        // Puts the item under services/sub/dir, so the creator has a relative path to record.
        ItemResourceUtil.setItemLocation(item.getProperty(), FileResources.folder(tmp.newFolder("services")), "sub/dir");
        Map<String, Object> parameters = parameters(item);

        IMavenPomCreator plain = new BuildSOAPMicroserviceProvider().createPomCreator(parameters);
        assertSame(CreateMavenSOAPMicroservicePom.class, plain.getClass());
        // The relative path is only reachable through the private itemRelativePath field declared
        // on CreateMavenDataServicePom, so reflection reads it from the plain creator.
        Field relativePath = CreateMavenDataServicePom.class.getDeclaredField("itemRelativePath");
        relativePath.setAccessible(true);
        assertEquals("sub/dir", relativePath.get(plain).toString());

        // A String "true" for buildImage still gives the plain creator. Only the Boolean.TRUE
        // value on the next step switches to the Docker variant.
        parameters.put("ChoiceOption", Collections.singletonMap(ExportChoice.buildImage, "true"));
        assertSame(CreateMavenSOAPMicroservicePom.class,
                new BuildSOAPMicroserviceProvider().createPomCreator(parameters).getClass());
        parameters.put("ChoiceOption", Collections.singletonMap(ExportChoice.buildImage, Boolean.TRUE));
        assertSame(CreateMavenDataServiceMicroserviceDockerPom.class,
                new BuildSOAPMicroserviceProvider().createPomCreator(parameters).getClass());
    }

    @Test
    public void createPomCreatorRejectsMissingOrWronglyTypedParameters() {
        BuildSOAPMicroserviceProvider provider = new BuildSOAPMicroserviceProvider();
        // Both a null map and an empty map give null rather than throwing.
        assertNull(provider.createPomCreator(null));
        assertNull(provider.createPomCreator(new HashMap<>()));
        // Each row overwrites one key of an otherwise valid map with null or a wrong type.
        // Examples are a String instead of a processor, a plain java.io.File instead of the
        // FileResources handle, and a String for Item or ArgumentsMap.
        Object[][] wrong = { { "Processor", null }, { "Processor", "p" }, { "PomFile", new File("pom.xml") },
                { "Item", "item" }, { "Item", null }, { "ArgumentsMap", "a=b" } };
        for (Object[] entry : wrong) {
            // A fresh map for each row means only the one overwritten entry is wrong.
            Map<String, Object> parameters = parameters(CreateMavenSOAPMicroservicePomTest.service());
            parameters.put((String) entry[0], entry[1]);
            // The message carries key=value, so a failing row can be told apart.
            assertNull(entry[0] + "=" + entry[1], provider.createPomCreator(parameters));
        }
    }
}
