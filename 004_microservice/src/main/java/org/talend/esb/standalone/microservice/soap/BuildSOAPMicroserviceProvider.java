/*
 * Chooses between the plain and the Docker variants of the SOAP microservice build, based on the
 * buildImage export choice. createPomCreator and createBuildExportHandler both check a loosely
 * typed parameter map and return null when a required entry is missing or of the wrong type, so
 * callers must expect null. Both read buildImage from the ChoiceOption entry, and only Boolean
 * TRUE selects the Docker variant. createPomCreator also fills the creator with arguments, the
 * overwrite flag, the assembly file and the item's folder location.
 */
package org.talend.esb.standalone.microservice.soap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.ItemResourceUtil;
import org.talend.core.runtime.repository.build.IBuildExportHandler;
import org.talend.core.runtime.repository.build.IMavenPomCreator;
import org.talend.designer.runprocess.IProcessor;
import org.talend.repository.services.export.BuildDataServiceProvider;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;

/**
 * Registers a new build service export handler for the soap microservice export which builds docker images
 * if selected and provides proper build files (e.g. Dockerfile).
 */
public class BuildSOAPMicroserviceProvider extends BuildDataServiceProvider {
    
    @Override
    public IMavenPomCreator createPomCreator(Map<String, Object> parameters) {
        // Validate parameters
        if (parameters == null || parameters.isEmpty()) {
            // An empty or null map yields no creator rather than an exception; Processor, PomFile
            // and Item must each be present and of the expected type.
            return null;
        }
        Object processor = parameters.get("Processor"); //$NON-NLS-1$
        if (processor == null || !(processor instanceof IProcessor)) {
            return null;
        }

        Object pomFile = parameters.get("PomFile"); //$NON-NLS-1$
        if (pomFile == null || !(pomFile instanceof IFile)) {
            return null;
        }
        Object item = parameters.get("Item"); //$NON-NLS-1$
        if (item == null || !(item instanceof Item)) {
            return null;
        }

        // A missing ArgumentsMap is allowed and becomes an empty map, but a present value that is
        // not a Map rejects the request.
        Object argumentsMap = parameters.get("ArgumentsMap"); //$NON-NLS-1$
        if (argumentsMap == null) {
            argumentsMap = Collections.emptyMap();
        }

        if (!(argumentsMap instanceof Map)) {
            return null;
        }

        Object overwrite = parameters.get("OverwritePom"); //$NON-NLS-1$
        // OverwritePom defaults to false. Any object is accepted and parsed through toString, so
        // only a value that prints as true (in any letter case) turns overwrite on.
        if (overwrite == null) {
            overwrite = Boolean.FALSE;
        }

        // AssemblyFile is optional and not type-checked here; null is handed to the creator
        // unchanged.
        Object assemblyFile = parameters.get("AssemblyFile"); //$NON-NLS-1$

        // End of parameters validation
        Map<String, Object> arguments = (Map<String, Object>) argumentsMap;
        
        // A missing ChoiceOption, or one that is not a Map, means no image, so the plain POM
        // creator is used.
        boolean buildImage = isBuildImageFromParameters(parameters);
        
        /* Choose which variant to use */
        CreateMavenSOAPMicroservicePom creator = buildImage
                ? new CreateMavenDataServiceMicroserviceDockerPom((IProcessor) processor, (IFile) pomFile)
                : new CreateMavenSOAPMicroservicePom((IProcessor) processor, (IFile) pomFile);
        
        // Both variants share the CreateMavenSOAPMicroservicePom base type, so the setup below is
        // the same for each.
        creator.setArgumentsMap(arguments);
        creator.setOverwrite(Boolean.parseBoolean(overwrite.toString()));
        creator.setAssemblyFile((IFile) assemblyFile);
        Property itemProperty = ((Item) item).getProperty();
        IPath itemLocationPath = ItemResourceUtil.getItemLocationPath(itemProperty);
        IFolder objectTypeFolder = ItemResourceUtil.getObjectTypeFolder(itemProperty);
        // Folder data is set only when both parts resolve. The relative path is the item file's
        // parent folder relative to the type folder; for example, item file <type>/a/b/svc.item
        // with type folder <type> gives a/b.
        if (itemLocationPath != null && objectTypeFolder != null) {
            IPath itemRelativePath = itemLocationPath.removeLastSegments(1).makeRelativeTo(objectTypeFolder.getLocation());
            creator.setObjectTypeFolder(objectTypeFolder);
            creator.setItemRelativePath(itemRelativePath);
        }

        return creator;

    }
    
    @Override
    public IBuildExportHandler createBuildExportHandler(Map<String, Object> parameters) {

        // Validate parameters
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }

        Object item = parameters.get("Item"); //$NON-NLS-1$
        if (item == null || !(item instanceof ServiceItem)) {
            return null;
        }

        Object version = parameters.get("Version"); //$NON-NLS-1$
        // Version and ContextGroup are required but only converted with toString, so any non-null
        // type is accepted.
        if (version == null) {
            return null;
        }

        Object contextGroup = parameters.get("ContextGroup"); //$NON-NLS-1$
        if (contextGroup == null) {
            return null;
        }

        Object choiceOption = parameters.get("ChoiceOption"); //$NON-NLS-1$
        if (choiceOption == null) {
            // A missing ChoiceOption becomes a new empty map, which selects the plain handler.
            choiceOption = new HashMap<>();
        }

        if (!(choiceOption instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<JobScriptsManager.ExportChoice, Object> exportChoiceMap = (Map<JobScriptsManager.ExportChoice, Object>) choiceOption;
                // The handler receives the same map object the caller passed in.
                boolean buildImage = isBuildImage(exportChoiceMap);

        return buildImage
                ? new BuildSOAPMicroserviceDockerHandler((ServiceItem) item, version.toString(), contextGroup.toString(),
                        exportChoiceMap)
                : new BuildSOAPMicroserviceHandler((ServiceItem) item, version.toString(), contextGroup.toString(),
                        exportChoiceMap);
    }

    @SuppressWarnings("unchecked")
    private boolean isBuildImageFromParameters(Map<String, Object> parameters) {
        Object choiceOption = parameters.get("ChoiceOption"); //$NON-NLS-1$
        if (choiceOption instanceof Map) {
            return isBuildImage((Map<JobScriptsManager.ExportChoice, Object>) choiceOption);
        } else {
            return false;
        }
    }

    private boolean isBuildImage(Map<?, ?> exportChoiceMap) {
        // Boolean.TRUE.equals means that null, false or the String "true" all count as not
        // building an image.
        return Boolean.TRUE.equals(exportChoiceMap.get(JobScriptsManager.ExportChoice.buildImage));
    }

}
