/*
 * Carries an agent event as a Camel message: the event's fields sit beside the ordinary body and
 * headers, so processors read and change the event by casting the exchange's IN message. Camel
 * builds message copies through newInstance and then copyFrom, and the two overrides together keep
 * each copy a LogEventImpl with its own copy of the two maps. The audit flag is stored as a
 * Boolean so that an unset flag stays distinct from false, while isAudit folds the unset case into
 * false.
 */
package org.talend.esb.eventlogging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Message;
import org.apache.camel.impl.DefaultMessage;

/**
 * The event as the Camel IN message itself. Copies (Camel copies the message, e.g. on its way
 * through direct-vm) stay LogEventImpl and carry the event's fields.
 */
public class LogEventImpl extends DefaultMessage implements LogEvent {

    private String category;
    private Boolean audit;
    private Date agentTimestamp;
    private String agentId;
    private String eventUUID;
    private String subject;
    private String correlationId;
    private Long auditSequenceNo;
    private String signedLogMessage;
    /**
     * Both maps start empty and copyFrom only replaces them with new maps, so the getters never
     * return null and the Event constructor can copy them without a check.
     */
    private Map<String, String> customInfo = new HashMap<String, String>();
    private Map<String, String> logSource = new HashMap<String, String>();

    public LogEventImpl(CamelContext camelContext) {
        super(camelContext);
    }

    /**
     * Returning a LogEventImpl bound to the same CamelContext is what keeps a copied message an
     * event rather than a plain DefaultMessage.
     */
    @Override
    public LogEventImpl newInstance() {
        return new LogEventImpl(getCamelContext());
    }

    @Override
    public void copyFrom(Message that) {
        super.copyFrom(that);
        // A source that is not a LogEventImpl leaves this event's fields as they were, and only
        // the base message state is copied.
        if (that instanceof LogEventImpl && that != this) {
            LogEventImpl evt = (LogEventImpl) that;
            category = evt.category;
            audit = evt.audit;
            agentTimestamp = evt.agentTimestamp;
            agentId = evt.agentId;
            eventUUID = evt.eventUUID;
            subject = evt.subject;
            correlationId = evt.correlationId;
            auditSequenceNo = evt.auditSequenceNo;
            signedLogMessage = evt.signedLogMessage;
            // Fresh maps, so a later setCustomInfo or setLogSource on the copy does not show up in
            // the source, or the other way round.
            customInfo = new HashMap<String, String>(evt.customInfo);
            logSource = new HashMap<String, String>(evt.logSource);
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Boolean.TRUE.equals maps both null and FALSE to false.
     */
    public boolean isAudit() {
        return Boolean.TRUE.equals(audit);
    }

    public Boolean getAudit() {
        return audit;
    }

    public void setAudit(Boolean audit) {
        this.audit = audit;
    }

    public Date getAgentTimestamp() {
        return agentTimestamp;
    }

    public void setAgentTimestamp(Date agentTimestamp) {
        this.agentTimestamp = agentTimestamp;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getEventUUID() {
        return eventUUID;
    }

    public void setEventUUID(String eventUUID) {
        this.eventUUID = eventUUID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public Long getAuditSequenceNo() {
        return auditSequenceNo;
    }

    /**
     * Takes a primitive, so getAuditSequenceNo returns null only until a number has been set.
     */
    public void setAuditSequenceNo(long auditSequenceNo) {
        this.auditSequenceNo = auditSequenceNo;
    }

    public String getSignedLogMessage() {
        return signedLogMessage;
    }

    public void setSignedLogMessage(String signedLogMessage) {
        this.signedLogMessage = signedLogMessage;
    }

    /**
     * Returns the live map: changes made through it change the event.
     */
    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public String getCustomInfo(String key) {
        return customInfo.get(key);
    }

    public void setCustomInfo(String key, String value) {
        put(customInfo, key, value);
    }

    /**
     * Entries of values replace existing entries with the same key.
     */
    public void addCustomInfo(Map<String, String> values) {
        customInfo.putAll(values);
    }

    public Map<String, String> getLogSource() {
        return logSource;
    }

    public void setLogSource(String key, String value) {
        put(logSource, key, value);
    }

    public void addLogSource(Map<String, String> values) {
        logSource.putAll(values);
    }

    /**
     * A null value removes the key instead of storing null, e.g. setCustomInfo("password", null)
     * drops password.
     */
    private static void put(Map<String, String> map, String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
