package org.talend.esb.eventlogging;

import java.util.Map;

/**
 * The event as the agent's processors see it.
 */
public interface LogEvent {

    String getCategory();

    /**
     * False when the audit flag is not set.
     */
    boolean isAudit();

    void addLogSource(Map<String, String> values);

    void addCustomInfo(Map<String, String> values);

    /**
     * A null value clears the key.
     */
    void setLogSource(String key, String value);

    /**
     * A null value clears the key.
     */
    void setCustomInfo(String key, String value);
}
