// Stand-in for the host workbench's stored process model: its component nodes and contexts.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.util.ArrayList;
import java.util.List;

public class ProcessType {

    private final List<NodeType> node = new ArrayList<>();

    private final List<ContextType> context = new ArrayList<>();

    public List<NodeType> getNode() {
        return node;
    }

    public List<ContextType> getContext() {
        return context;
    }
}
