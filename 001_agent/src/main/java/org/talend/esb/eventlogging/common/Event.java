/*
 * Snapshot of a LogEventImpl's event fields, without any Camel message state, for JAXB
 * marshalling; with field access each private field becomes an element named after it.
 */
package org.talend.esb.eventlogging.common;

import java.util.Date;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.talend.esb.eventlogging.LogEventImpl;

/**
 * The JAX-B form of an event, ready to be marshalled.
 */
@XmlRootElement(name = "event")
@XmlAccessorType(XmlAccessType.FIELD)
public class Event {

    private String category;
    private Boolean audit;
    private Date agentTimestamp;
    private String agentId;
    private String eventUUID;
    private String subject;
    private String correlationId;
    private Long auditSequenceNo;
    private String signedLogMessage;
    private HashMap<String, String> customInfo;
    private HashMap<String, String> logSource;

    /**
     * JAXB needs a no-argument constructor to unmarshal.
     */
    public Event() {
    }

    public Event(LogEventImpl evt) {
        category = evt.getCategory();
        audit = evt.getAudit();
        agentTimestamp = evt.getAgentTimestamp();
        agentId = evt.getAgentId();
        eventUUID = evt.getEventUUID();
        subject = evt.getSubject();
        correlationId = evt.getCorrelationId();
        auditSequenceNo = evt.getAuditSequenceNo();
        signedLogMessage = evt.getSignedLogMessage();
        // Copied into new maps, so later changes to the event do not alter the snapshot.
        customInfo = new HashMap<String, String>(evt.getCustomInfo());
        logSource = new HashMap<String, String>(evt.getLogSource());
    }

    public String getCategory() {
        return category;
    }
}
