/*
 * Plug-in activator that publishes a static shared instance between start and stop. While a
 * project is open at shutdown, it copies the ms_standalone_application_properties string into the
 * properties file under the project's .settings folder. That string comes from the project
 * preference store of the Maven template manager registered under the plug-in ID. The class also
 * builds and keeps its own ProjectPreferenceManager for whichever project is current at first
 * request; stop does not read that one.
 */
package org.talend.esb.standalone.microservice.core;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.designer.maven.template.AbstractMavenTemplateManager;
import org.talend.designer.maven.template.MavenTemplateManager;
import org.talend.repository.ProjectManager;

/**
 * The activator class controls the plugin lifecycle
 */
public class MicroservicePlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.esb.standalone.microservice"; //$NON-NLS-1$

    public static final String DEFAULT_PROPERTIES_FILE_NAME = PLUGIN_ID + ".properties.default";

    /**
     * File name under the project's .settings folder that stop overwrites: the plug-in ID followed
     * by .properties.
     */
    public static final String PROPERTIES_FILE_NAME = PLUGIN_ID + ".properties";

    /**
     * Shared instance, non-null only from the end of start until stop begins.
     */
    private static MicroservicePlugin plugin;
    
    /**
     * Created on the first getProjectPreferenceManager call and never reset, so it stays tied to
     * the project that was current at that moment.
     */
    private ProjectPreferenceManager projectPreferenceManager;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned after super.start succeeds, so getDefault never hands out an instance whose
        // start failed.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // The target file lives inside the current project, so nothing is written when no project
        // is open.
        if (ProjectManager.getInstance().getCurrentProject() != null) {
            writePropertiesFromStoreToFile();
        }
        // Cleared before super.stop, so callers of getDefault see null as soon as shutdown begins.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static MicroservicePlugin getDefault() {
        return plugin;
    }
    
    public ProjectPreferenceManager getProjectPreferenceManager() {
        // Lazy creation: the first call binds the manager to the project current at that time, and
        // later calls return the same object.
        if (projectPreferenceManager == null) {
            projectPreferenceManager = new ProjectPreferenceManager(
                    ProjectManager.getInstance().getCurrentProject(),
                    PLUGIN_ID, false);
        }
        return projectPreferenceManager;
    }
    
    /**
     * Write the data for properties from the preference store to file.
     */
    private void writePropertiesFromStoreToFile() {
        
        // The store written out belongs to the Maven template manager registered under PLUGIN_ID,
        // not to this class's own field; if no such manager or preference manager exists, nothing
        // is written.
        AbstractMavenTemplateManager templateManager = (AbstractMavenTemplateManager) MavenTemplateManager
                .getTemplateManagerMap().get(PLUGIN_ID);
        if (templateManager != null) {
            ProjectPreferenceManager projectPreferenceManager = templateManager.getProjectPreferenceManager();
            if (projectPreferenceManager != null) {
                try {
                    IProject project = projectPreferenceManager.getProject();

                    IPreferenceStore projectSettingStore = projectPreferenceManager.getPreferenceStore();
                    final String projectLocationtFilePath = getProjectLocationtFilePath();
                    // The project is looked up again by name to get the workspace handle whose
                    // .settings folder is used.
                    IProject iProject = ResourceUtils.getProject(project.getName());
                    IFolder folder = iProject.getFolder(".settings");
                    IFile file = folder.getFile(projectLocationtFilePath);

                    File projectPropFile = new File(file.getLocationURI());
                    // The file is only overwritten when both the .settings folder and the file
                    // already exist; nothing is created here.
                    if (projectPreferenceManager != null && folder.exists() && projectPropFile.exists()) {
                        String customContent = projectSettingStore.getString("ms_standalone_application_properties");
                        if (customContent != null) {

                            // Opening with append set to false truncates the file, so its whole
                            // content is replaced by the stored string.
                            FileWriter writer = new FileWriter(projectPropFile, false);
                            if (customContent != null) {
                                writer.append(customContent);
                            }
                            writer.close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as an I/O error while writing, is reported through
                    // ExceptionHandler and does not stop plug-in shutdown.
                    ExceptionHandler.process(e);
                }
            }
        }
    }
    
    /**
     * Returns only the bare file name, so the file is resolved directly inside .settings.
     */
    private String getProjectLocationtFilePath(){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(MicroservicePlugin.PROPERTIES_FILE_NAME);
        return strBuilder.toString();
    }
    
}
