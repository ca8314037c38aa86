// Stand-in for the host workbench's exception handler: logs what it is given.
package org.talend.commons.exception;

import org.apache.log4j.Logger;

public final class ExceptionHandler {

    private static final Logger LOG = Logger.getLogger(ExceptionHandler.class);

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        LOG.error(ex.getMessage(), ex);
    }
}
