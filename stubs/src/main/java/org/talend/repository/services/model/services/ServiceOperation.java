// Stand-in for the host workbench's operation of a Data Service (SOAP) port and the job it references.
package org.talend.repository.services.model.services;

public class ServiceOperation {

    private String name;

    private String referenceJobId;

    /** The WSDL operation name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferenceJobId() {
        return referenceJobId;
    }

    public void setReferenceJobId(String referenceJobId) {
        this.referenceJobId = referenceJobId;
    }
}
