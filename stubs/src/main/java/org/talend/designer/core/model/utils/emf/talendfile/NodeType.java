// Stand-in for the host workbench's stored component node: component name and parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.util.ArrayList;
import java.util.List;

public class NodeType {

    private String componentName;

    private final List<ElementParameterType> elementParameter = new ArrayList<>();

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public List<ElementParameterType> getElementParameter() {
        return elementParameter;
    }
}
