package org.talend.esb.eventlogging.configuration.mappers;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks settings up in a flat key/value map, e.g. an agent.properties file handed over with
 * setProperties (as a Camel or Blueprint bean gets it).
 * <p>
 * Key scheme: a setting for one event category and audit flag is written
 * {@code <prefix><category>.audit} for audit events and {@code <prefix><category>.nonaudit} for
 * the others, e.g. {@code agent.receiver.buffer.ORDERS.audit=JMS}; the fallback for all other
 * events is {@code <prefix>default}, e.g. {@code agent.receiver.buffer.default=MEMORY}. Categories
 * are matched as written (case-sensitive). A map setting lists one entry per key,
 * {@code <prefix><name>=<value>}, e.g. {@code event.add.logSource.environment=test}.
 */
public class BasicConfigurationMapper {

    public static final String AUDIT_SUFFIX = ".audit";
    public static final String NON_AUDIT_SUFFIX = ".nonaudit";
    public static final String DEFAULT_NAME = "default";

    private Map<?, ?> properties = new HashMap<String, String>();

    public void setProperties(Map<?, ?> properties) {
        this.properties = properties;
    }

    /**
     * The value set under key, or null.
     */
    public String getDirectPropertyValue(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public String getPropertyKey(String prefix, String name) {
        return prefix + name;
    }

    /**
     * The value set for this category and audit flag, or null.
     */
    public String queryDirectPropertyValue(String prefix, String category, boolean isAudit) {
        return getDirectPropertyValue(
                getPropertyKey(prefix, category + (isAudit ? AUDIT_SUFFIX : NON_AUDIT_SUFFIX)));
    }

    /**
     * The value set for this category and audit flag, else the prefix's default value, else null.
     */
    public String queryDirectPropertyValueOrDefault(String prefix, String category, boolean isAudit) {
        String value = queryDirectPropertyValue(prefix, category, isAudit);
        return value != null ? value : getDirectPropertyValue(getPropertyKey(prefix, DEFAULT_NAME));
    }

    /**
     * The entries whose key starts with prefix, the prefix cut off the keys.
     */
    public Map<String, String> getPropertiesMap(String prefix) {
        Map<String, String> answer = new HashMap<String, String>();
        for (Map.Entry<?, ?> entry : properties.entrySet()) {
            String key = entry.getKey().toString();
            if (key.startsWith(prefix) && entry.getValue() != null) {
                answer.put(key.substring(prefix.length()), entry.getValue().toString());
            }
        }
        return answer;
    }
}
