// Stand-in for the host workbench's common share of its build handlers: export choices, arguments, Maven command.
package org.talend.repository.ui.wizards.exportjob.handler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.CorePlugin;
import org.talend.core.model.properties.Property;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public abstract class AbstractBuildJobHandler implements IBuildJobHandler {

    protected final Map<ExportChoice, Object> exportChoice;

    protected final String version;

    protected final String contextName;

    protected ITalendProcessJavaProject talendProcessJavaProject;

    private final Property property;

    protected AbstractBuildJobHandler(Property property, String version, String contextName,
            Map<ExportChoice, Object> exportChoice) {
        this.property = property;
        this.version = version;
        this.contextName = contextName;
        this.exportChoice = exportChoice;
        this.talendProcessJavaProject = CorePlugin.getDefault().getRunProcessService().getTalendJobJavaProject(property);
    }

    protected boolean isOptionChoosed(ExportChoice option) {
        return exportChoice != null && Boolean.parseBoolean(String.valueOf(exportChoice.get(option)));
    }

    /** The arguments the build hands to code and pom generation. */
    public Map<String, Object> getArguments() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("CONTEXT_NAME", contextName);
        return arguments;
    }

    /** Adds a Maven profile to a -P list: "!" turns it off, the first one takes no comma. */
    protected void addArg(StringBuffer buffer, boolean isFirst, boolean enabled, String profile) {
        buffer.append(isFirst ? "" : ",").append(enabled ? "" : "!").append(profile);
    }

    protected void addArg(StringBuffer buffer, boolean enabled, String profile) {
        addArg(buffer, false, enabled, profile);
    }

    protected String getMavenGoal() {
        return "package";
    }

    protected StringBuffer getProfileArgs() {
        return new StringBuffer();
    }

    protected StringBuffer getOtherArgs() {
        return new StringBuffer();
    }

    public void build(IProgressMonitor monitor) throws Exception {
        buildDelegate(monitor);
    }

    /** Prints the Maven command for the project; Maven is not run on it here. */
    protected void buildDelegate(IProgressMonitor monitor) throws Exception {
        IFile pom = talendProcessJavaProject.getProject().getFile("pom.xml");
        System.out.println(("mvn -f " + pom.getLocation().toOSString() + " " + getMavenGoal() + " " + getProfileArgs()
                + " " + getOtherArgs()).trim());
    }

    /** The jar the build makes in the project's target folder. */
    public IFile getJobTargetFile() {
        return talendProcessJavaProject == null ? null : talendProcessJavaProject.getTargetFolder()
                .getFile(JavaResourcesHelper.getJobJarName(property.getLabel(), version) + ".jar");
    }
}
