// Stand-in for the host workbench's Maven template manager: project-setting templates over bundle resources.
package org.talend.designer.maven.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;

public final class MavenTemplateManager {

    private static final Map<String, AbstractMavenTemplateManager> TEMPLATE_MANAGERS = new HashMap<>();

    private MavenTemplateManager() {
    }

    /** Template managers by bundle name, as the host registers them for its plug-ins. */
    public static Map<String, AbstractMavenTemplateManager> getTemplateManagerMap() {
        return TEMPLATE_MANAGERS;
    }

    /**
     * The given template file if any, else the project setting kept by the template manager of the bundle,
     * else the bundle resource; each ${key} of the parameters is then replaced by its value.
     */
    public static String getTemplateContent(IFile templateFile, String projectSettingKey, String bundleName,
            String bundleTemplatePath, Map<String, Object> parameters) throws IOException {
        String content = null;
        if (templateFile != null && templateFile.exists()) {
            content = Files.readString(templateFile.getLocation().toFile().toPath(), StandardCharsets.UTF_8);
        }
        AbstractMavenTemplateManager manager = TEMPLATE_MANAGERS.get(bundleName);
        ProjectPreferenceManager settings = manager != null ? manager.getProjectPreferenceManager() : null;
        if (content == null && settings != null) {
            content = settings.getPreferenceStore().getString(projectSettingKey);
        }
        if (content == null || content.isEmpty()) {
            content = getBundleTemplateContent(bundleName, bundleTemplatePath);
        }
        if (content != null && parameters != null) {
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                content = content.replace("${" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
            }
        }
        return content;
    }

    /** The bundle's resource as found on the class path, or null when it has none. */
    public static String getBundleTemplateContent(String bundleName, String bundleTemplatePath) throws IOException {
        try (InputStream in = MavenTemplateManager.class.getClassLoader().getResourceAsStream(bundleTemplatePath)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
