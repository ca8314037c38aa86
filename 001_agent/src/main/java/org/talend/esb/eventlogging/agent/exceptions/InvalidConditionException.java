package org.talend.esb.eventlogging.agent.exceptions;

/**
 * Exception reflects problems identified in a condition.
 *
 */
public class InvalidConditionException extends Exception {

    /**
     * Fixed so serialized instances of this exception stay compatible across builds.
     */
    private static final long serialVersionUID = -6844807282365193575L;

}
