// Stand-in for the host workbench's exception of job processing.
package org.talend.designer.runprocess;

public class ProcessorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessorException(Throwable cause) {
        super(cause);
    }
}
