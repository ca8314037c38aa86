// Stand-in for the host workbench's job/route item: the item with its process model.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class ProcessItem extends Item {

    private ProcessType process;

    public ProcessType getProcess() {
        return process;
    }

    public void setProcess(ProcessType process) {
        this.process = process;
    }
}
