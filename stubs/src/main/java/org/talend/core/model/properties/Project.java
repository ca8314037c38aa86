// Stand-in for the host workbench's stored project record.
package org.talend.core.model.properties;

public class Project {

    private int id;

    private String technicalLabel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTechnicalLabel() {
        return technicalLabel;
    }

    public void setTechnicalLabel(String technicalLabel) {
        this.technicalLabel = technicalLabel;
    }
}
