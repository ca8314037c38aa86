package org.talend.esb.eventlogging.configuration;

/**
 * Names the custom route configured for a stage of an event's way through the agent.
 */
public interface CustomRouteConfiguration {

    String getCustomRoute(String category, boolean isAudit, StageName stage);
}
