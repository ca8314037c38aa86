// Stand-in for the host workbench's system failure.
package org.talend.commons.exception;

public class SystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
