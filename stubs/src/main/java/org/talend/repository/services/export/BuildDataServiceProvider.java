// Stand-in for the host workbench's build provider of Data Services (SOAP).
package org.talend.repository.services.export;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.talend.core.runtime.repository.build.IBuildExportHandler;
import org.talend.core.runtime.repository.build.IMavenPomCreator;
import org.talend.designer.runprocess.IProcessor;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildDataServiceProvider {

    public IMavenPomCreator createPomCreator(Map<String, Object> parameters) {
        return new CreateMavenDataServicePom((IProcessor) parameters.get("Processor"), (IFile) parameters.get("PomFile"));
    }

    @SuppressWarnings("unchecked")
    public IBuildExportHandler createBuildExportHandler(Map<String, Object> parameters) {
        return new BuildDataServiceHandler((ServiceItem) parameters.get("Item"), (String) parameters.get("Version"),
                (String) parameters.get("ContextGroup"), (Map<ExportChoice, Object>) parameters.get("ChoiceOption"));
    }
}
