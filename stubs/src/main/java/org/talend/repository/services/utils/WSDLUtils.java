// Stand-in for the host workbench's WSDL helpers, reading the service's WSDL with wsdl4j.
package org.talend.repository.services.utils;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.eclipse.core.resources.IFile;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.services.model.services.ServiceItem;

public final class WSDLUtils {

    private WSDLUtils() {
    }

    /** The service's WSDL file in the current project, or null when the service names none. */
    public static IFile getWsdlFile(ServiceItem serviceItem) {
        String path = serviceItem.getConnection().getWSDLPath();
        return path == null ? null
                : ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject().getTechnicalLabel())
                        .getFile(path);
    }

    public static Definition getDefinition(IFile wsdlFile) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        return reader.readWSDL(wsdlFile.getLocationURI().toString());
    }
}
