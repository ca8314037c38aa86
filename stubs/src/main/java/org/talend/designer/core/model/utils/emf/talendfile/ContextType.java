// Stand-in for the host workbench's stored job context: name and parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.util.ArrayList;
import java.util.List;

public class ContextType {

    private String name;

    private final List<ContextParameterType> contextParameter = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContextParameterType> getContextParameter() {
        return contextParameter;
    }
}
