// Stand-in for the host workbench's pom helpers: dependencies, mvn: urls, template parameters, pom writing.
package org.talend.designer.maven.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.properties.Property;
import org.talend.designer.maven.template.ETalendMavenVariables;
import org.talend.repository.ProjectManager;

public final class PomUtil {

    private PomUtil() {
    }

    public static Dependency createDependency(String groupId, String artifactId, String version, String type) {
        Dependency dependency = new Dependency();
        dependency.setGroupId(groupId);
        dependency.setArtifactId(artifactId);
        dependency.setVersion(version);
        if (type != null) {
            dependency.setType(type);
        }
        return dependency;
    }

    /** From mvn:groupId/artifactId/version[/type[/classifier]]; null when the uri has no such form. */
    public static Dependency createModuleDependency(String mavenUri) {
        String[] parts = mavenUri.substring(mavenUri.indexOf(':') + 1).split("/");
        if (!mavenUri.startsWith("mvn:") || parts.length < 3) {
            return null;
        }
        Dependency dependency = createDependency(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : null);
        if (parts.length > 4) {
            dependency.setClassifier(parts[4]);
        }
        return dependency;
    }

    public static String generateMvnUrl(Dependency dependency) {
        return "mvn:" + dependency.getGroupId() + "/" + dependency.getArtifactId() + "/" + dependency.getVersion() + "/"
                + dependency.getType() + (dependency.getClassifier() != null ? "/" + dependency.getClassifier() : "");
    }

    /** The variables the host's templates may use for the item: project and job name. */
    public static Map<String, Object> getTemplateParameters(Property property) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(ETalendMavenVariables.ProjectName.name(),
                ProjectManager.getInstance().getCurrentProject().getTechnicalLabel());
        parameters.put(ETalendMavenVariables.JobName.name(), property.getLabel());
        return parameters;
    }

    public static void savePom(IProgressMonitor monitor, Model model, IFile pomFile) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MavenXpp3Writer().write(out, model);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        if (pomFile.exists()) {
            pomFile.setContents(in, IResource.FORCE, monitor);
        } else {
            pomFile.create(in, IResource.FORCE, monitor);
        }
    }
}
