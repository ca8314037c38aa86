// Stand-in for the host workbench's pom creator of Data Services (SOAP).
package org.talend.repository.services.maven;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.repository.build.IMavenPomCreator;
import org.talend.designer.maven.template.ETalendMavenVariables;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.designer.runprocess.IProcessor;
import org.talend.repository.ProjectManager;

public class CreateMavenDataServicePom implements IMavenPomCreator {

    private final IProcessor jobProcessor;

    private final IFile pomFile;

    private Map<String, Object> argumentsMap = new HashMap<>();

    private boolean overwrite;

    private IFile assemblyFile;

    private IFolder objectTypeFolder;

    private IPath itemRelativePath;

    public CreateMavenDataServicePom(IProcessor jobProcessor, IFile pomFile) {
        this.jobProcessor = jobProcessor;
        this.pomFile = pomFile;
    }

    /** Writes the model of createModel to the pom file, then calls afterCreate. */
    public void create(IProgressMonitor monitor) throws Exception {
        PomUtil.savePom(monitor, createModel(), pomFile);
        afterCreate(monitor);
    }

    /** The service's pom model: its parent, its Maven ids, then configModel. */
    protected Model createModel() {
        Property property = jobProcessor.getProperty();
        Model model = new Model();
        model.setModelVersion("4.0.0");
        model.setParent(createProjectParent());
        model.setGroupId(PomIdsHelper.getJobGroupId(property));
        model.setArtifactId(PomIdsHelper.getJobArtifactId(property));
        model.setVersion(PomIdsHelper.getJobVersion(property));
        configModel(model);
        return model;
    }

    /**
     * Writes the project's parent pom where the host keeps it (the project's poms folder), with the Java level of
     * the generated code and its runtime, and points at it by a path relative to the service's pom.
     */
    private Parent createProjectParent() {
        IFile parentPom = ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject().getTechnicalLabel())
                .getFolder("poms").getFile("pom.xml");
        Model parentModel = new Model();
        parentModel.setModelVersion("4.0.0");
        parentModel.setGroupId(PomIdsHelper.getProjectGroupId());
        parentModel.setArtifactId("parent");
        parentModel.setVersion(PomIdsHelper.getCodesVersion());
        parentModel.setPackaging("pom");
        parentModel.addProperty("maven.compiler.source", "1.8");
        parentModel.addProperty("maven.compiler.target", "1.8");
        parentModel.addProperty("project.build.sourceEncoding", "UTF-8");
        try {
            PomUtil.savePom(null, parentModel, parentPom);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + parentPom.getLocation(), e);
        }
        Parent parent = new Parent();
        parent.setGroupId(parentModel.getGroupId());
        parent.setArtifactId(parentModel.getArtifactId());
        parent.setVersion(parentModel.getVersion());
        parent.setRelativePath(parentPom.getLocation().makeRelativeTo(pomFile.getLocation().removeLastSegments(1))
                .toPortableString());
        return parent;
    }

    protected void configModel(Model model) {
        addProperties(model);
    }

    protected void addProperties(Model model) {
        Property property = jobProcessor.getProperty();
        checkPomProperty(model.getProperties(), "talend.job.id", null, property.getId());
        checkPomProperty(model.getProperties(), "talend.job.version", null, property.getVersion());
    }

    /** Sets the pom property to the value, when there is one. */
    protected void checkPomProperty(Properties properties, String key, ETalendMavenVariables variable, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    /** Called once the pom is written; the plain host has nothing more to add to the project. */
    protected void afterCreate(IProgressMonitor monitor) throws Exception {
    }

    protected ITalendProcessJavaProject getTalendJobJavaProject(IProcessor processor) {
        return CorePlugin.getDefault().getRunProcessService().getTalendJobJavaProject(processor.getProperty());
    }

    protected boolean isOptionChecked(String key, boolean defaultValue) {
        Object value = argumentsMap.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    protected String getOptionString(String key) {
        Object value = argumentsMap.get(key);
        return value == null ? null : value.toString();
    }

    public IProcessor getJobProcessor() {
        return jobProcessor;
    }

    public IFile getPomFile() {
        return pomFile;
    }

    public void setArgumentsMap(Map<String, Object> argumentsMap) {
        this.argumentsMap = argumentsMap;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setAssemblyFile(IFile assemblyFile) {
        this.assemblyFile = assemblyFile;
    }

    public void setObjectTypeFolder(IFolder objectTypeFolder) {
        this.objectTypeFolder = objectTypeFolder;
    }

    public void setItemRelativePath(IPath itemRelativePath) {
        this.itemRelativePath = itemRelativePath;
    }
}
