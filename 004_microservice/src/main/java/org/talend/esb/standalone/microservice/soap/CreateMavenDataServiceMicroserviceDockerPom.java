/*
 * Builds the POM for the Docker microservice flow on top of the SOAP microservice POM creator. It
 * names the artifact after the lowercased service label plus version and replaces the POM's
 * profiles with those of a newly created model. After the parent's properties, it fills job and
 * project properties through checkPomProperty. It also forces the server host in the application
 * properties to the all-interfaces address. getServiceJarName supplies both the final name and
 * talend.job.finalName, so the two match unless the name is blank.
 */
package org.talend.esb.standalone.microservice.soap;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.maven.model.Model;
import org.apache.maven.model.Profile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.process.IContext;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.ItemResourceUtil;
import org.talend.designer.maven.template.ETalendMavenVariables;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IProcessor;
import org.talend.repository.ProjectManager;

/**
 * A variant of {@link CreateMavenSOAPMicroservicePom} for the docker build flow.
 */
public class CreateMavenDataServiceMicroserviceDockerPom extends CreateMavenSOAPMicroservicePom {
    private static final Logger LOGGER = Logger.getLogger(CreateMavenDataServiceMicroserviceDockerPom.class);

    public CreateMavenDataServiceMicroserviceDockerPom(IProcessor jobProcessor, IFile pomFile) {
        super(jobProcessor, pomFile);
    }

    @Override
    protected String getFinalName(Property property) {
        // Example: label "Order Service" with version 0.1 gives order_service-0.1. The result is
        // blank only when the label is null or empty and the version is null, which triggers the
        // artifact-id fallback.
        String computedFinalName = getServiceJarName(property);
        // if not resolved, fall back to maven pom artifact id
        if (StringUtils.isBlank(computedFinalName)) {
            String label = property != null ? property.getLabel() : "unknown"; //$NON-NLS-1$
            LOGGER.warn("finalName computed as empty for docker microservice " + label); //$NON-NLS-1$
            return PomIdsHelper.getJobArtifactId(property);
        }
        return computedFinalName;
    }

    // Takes over the profiles of a freshly created model and adds the microservice properties.
    @Override
    protected void additionalPomConfiguration(Model pomModel) {
        // createModel is called only to take its profile list; any profiles pomModel already had
        // are replaced, not merged.
        Model model = createModel();
        List<Profile> profiles = model.getProfiles();
        pomModel.setProfiles(profiles);
        pomModel.addProperty("talend.appint.microservice", "true");//$NON-NLS-1$ //$NON-NLS-2$
        pomModel.addProperty("current.int-resources.dir", "${basedir}/src/main/resources");//$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void addProperties(Model model) {
        // Parent properties are added first, then the values below are passed through
        // checkPomProperty on the same Properties object.
        super.addProperties(model);
        setOtherProperties(model);
    }

    private void setOtherProperties(Model model) {
        Properties properties = model.getProperties();
        // A model without a Properties object gets one, so the calls below have a target.
        if (properties == null) {
            properties = new Properties();
            model.setProperties(properties);
        }

        Property property = getJobProcessor().getProperty();
        Project project = ProjectManager.getInstance().getProject(property);

        // If no project is found for the processor's property, the current project's EMF project
        // is used instead.
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject().getEmfProject();
        }

        String mainProjectBranch = ProjectManager.getInstance().getMainProjectBranch(project);

        if (mainProjectBranch == null) {
            mainProjectBranch = "trunk";
        }

        IProcessor jProcessor = getJobProcessor();
        IContext context = jProcessor.getContext();

        // An explicit CONTEXT_NAME option takes precedence over the processor context's own name.
        String contextName = getOptionString("CONTEXT_NAME"); //$NON-NLS-1$
        if (contextName == null) {
            contextName = context.getName();
        }

        checkPomProperty(properties, "talend.job.context", //$NON-NLS-1$
                ETalendMavenVariables.JobContext, contextName);

        checkPomProperty(properties, "talend.job.type", //$NON-NLS-1$
                ETalendMavenVariables.JobType, jProcessor.getProcess().getComponentsType());

        checkPomProperty(properties, "talend.job.framework", //$NON-NLS-1$
                ETalendMavenVariables.Framework, "customed framework"); //$NON-NLS-1$

        checkPomProperty(properties, "talend.project.id", //$NON-NLS-1$
                ETalendMavenVariables.ProjectId, String.valueOf(project.getId()));

        checkPomProperty(properties, "talend.job.name",
                ETalendMavenVariables.JobName, property.getLabel()); //$NON-NLS-1$

        String finalNameStr = getServiceJarName(property);
        checkPomProperty(properties, "talend.job.finalName", //$NON-NLS-1$
                ETalendMavenVariables.JobFinalName, finalNameStr);

        // Each JVM argument is followed by a space, so -Xms256M and -Xmx1G become "-Xms256M -Xmx1G
        // ". The property is written with no Maven variable, and only when at least one argument
        // exists.
        if (getJobProcessor() != null) {
            String[] jvmArgs = getJobProcessor().getJVMArgs();
            if (jvmArgs != null && jvmArgs.length > 0) {
                StringBuilder jvmArgsStr = new StringBuilder();
                for (String arg : jvmArgs) {
                    jvmArgsStr.append(arg + " ");
                }
                checkPomProperty(properties, "talend.job.jvmargs", //$NON-NLS-1$
                        null, jvmArgsStr.toString());
            }
        }

        checkPomProperty(properties, "talend.job.stat", //$NON-NLS-1$
                ETalendMavenVariables.JobStat, Boolean.FALSE.toString());

        checkPomProperty(properties, "talend.job.applyContextToChildren", //$NON-NLS-1$
                ETalendMavenVariables.JobApplyContextToChildren, Boolean.FALSE.toString());
        checkPomProperty(properties, "talend.job.applyContextToChildren", //$NON-NLS-1$
                ETalendMavenVariables.JobApplyContextToChildren, Boolean.FALSE.toString());

        checkPomProperty(properties, "talend.product.version", //$NON-NLS-1$
                ETalendMavenVariables.ProductVersion, VersionUtils.getVersion());

        // The job path and the lowercase project name both come from the project's technical label
        // in lowercase.
        String talendJobPath = project.getTechnicalLabel().toLowerCase();
        checkPomProperty(properties, "talend.job.path",ETalendMavenVariables.JobPath, talendJobPath); //$NON-NLS-1$

        IPath jobFolderPath = ItemResourceUtil.getItemRelativePath(property);
        String jobFolder = ""; //$NON-NLS-1$
        // The folder becomes a lowercase path with no leading slash and one trailing slash; for
        // example, /Services/Orders/ becomes services/orders/. A null or empty path stays an empty
        // string.
        if (jobFolderPath != null && !StringUtils.isEmpty(jobFolderPath.toPortableString())) {
            jobFolder = jobFolderPath.toPortableString();
            jobFolder = StringUtils.strip(jobFolder, "/") + "/"; //$NON-NLS-1$ //$NON-NLS-2$
            jobFolder = jobFolder.toLowerCase();

        }
        checkPomProperty(properties, "talend.job.folder", //$NON-NLS-1$
                ETalendMavenVariables.JobFolder, jobFolder);
        // When folders are skipped, the same folder value is also set directly, bypassing
        // checkPomProperty.
        if (PomIdsHelper.skipFolders()) {
            properties.setProperty("talend.job.skip.folder.path", jobFolder); //$NON-NLS-1$
        }

        checkPomProperty(properties, "talend.project.name.lowercase", //$NON-NLS-1$
                ETalendMavenVariables.ProjectName, project.getTechnicalLabel().toLowerCase());
    }
    
    private String getServiceJarName(Property property) {
        // Only spaces are replaced with underscores before lowercasing; the version is appended
        // after a dash only when present.
        String newJobName = escapeFileName(property.getLabel()).toLowerCase();
        String version = property.getVersion();
        if (version != null) {
            newJobName = newJobName + "-" + version;//$NON-NLS-1$
        }
        return newJobName;
    }

    private String escapeFileName(String fileName) {
        // A null label becomes an empty string instead of failing.
        fileName = fileName != null ? fileName.replace(' ', '_') : ""; //$NON-NLS-1$
        return fileName;
    }
    
    /**
     * Sets the server host to the 0.0.0.0 wildcard so the service listens on all interfaces.
     */
    @Override
    protected String rewriteApplicationProperties(String appPropertiesContent) {
        // The parent's rewrite runs first; a null result is passed through unchanged.
        String content = super.rewriteApplicationProperties(appPropertiesContent);
        if (content == null) {
            return null;
        }
        try {
            // Round-tripping through Properties adds or overwrites server.host but drops the
            // original comments, may reorder the entries and writes a timestamp comment line. A
            // load or store error returns the parent's content unchanged.
            Properties props = new Properties();
            props.load(new StringReader(content));
            props.setProperty("server.host","0.0.0.0");
            StringWriter writer = new StringWriter();
            props.store(writer, null);
            return writer.toString();
        } catch (IOException e) {
            // keep the unmodified content
            return content;
        }
    }
    
}
