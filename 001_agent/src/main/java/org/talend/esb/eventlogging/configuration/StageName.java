package org.talend.esb.eventlogging.configuration;

/**
 * The stages an event passes in the agent.
 */
public enum StageName {
    RECEIVING, PROCESSING, SENDING;
}
