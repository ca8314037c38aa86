// Stand-in for the host workbench's stored context parameter.
package org.talend.designer.core.model.utils.emf.talendfile;

public class ContextParameterType {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
