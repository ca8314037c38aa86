// Stand-in for the host workbench's Data Service (SOAP) connection: WSDL, ports and additional info.
package org.talend.repository.services.model.services;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;

public class ServiceConnection {

    private final EMap<String, String> additionalInfo = new BasicEMap<>();

    private final List<ServicePort> servicePort = new ArrayList<>();

    private String wsdlPath;

    public EMap<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    public List<ServicePort> getServicePort() {
        return servicePort;
    }

    /** The WSDL file, relative to the current project's folder. */
    public String getWSDLPath() {
        return wsdlPath;
    }

    public void setWSDLPath(String wsdlPath) {
        this.wsdlPath = wsdlPath;
    }
}
