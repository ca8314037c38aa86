/*
 * Pins down how AgentConfiguration reads its flat properties: per-category audit and non-audit
 * keys with a default fallback, primary keys that win over alternate spellings, prefix maps for
 * adding and removing event entries, and the exceptions raised when a buffer setting is missing or
 * unknown. Each case builds its configuration through the config helper, which AgentProcessorsTest
 * also imports.
 */
package org.talend.esb.eventlogging.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.BufferName;
import org.talend.esb.eventlogging.configuration.StageName;

public class AgentConfigurationTest {

    /**
     * Takes alternating keys and values, so the argument count must be even; each call gets a
     * fresh Properties.
     */
    static AgentConfiguration config(String... keyValues) {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        AgentConfiguration config = new AgentConfiguration();
        config.setProperties(props);
        return config;
    }

    @Test
    public void readsTheAgentSettings() {
        AgentConfiguration config = config(
                "agent.receiver.buffer.default", "memory", "agent.receiver.buffer.ORDERS.audit", "Jms",
                "agent.sender.destination.default", "jmsSender",
                "agent.sender.destination.ORDERS.nonaudit", "logSender",
                "agent.receiver.custom.routeid.ORDERS.audit", "checkOrders",
                "agent.processing.custom.routeid.default", "process",
                "agentid", "a1", "agentsequencedir", "seq",
                "event.subject.map.attribute", "subj", "event.correlationid.map.attribute", "corr",
                "agent.processing.signing.ORDERS.audit", "TRUE",
                "event.add.customInfo.app", "shop", "event.add.logSource.env", "test",
                "event.remove.customInfo.password", "", "event.remove.logSource.host.name", "");
        // The value "Jms" still yields BufferName.JMS, so buffer names are expected to match
        // regardless of case.
        assertEquals(BufferName.JMS, config.getBufferName("ORDERS", true));
        // There is no ORDERS.nonaudit key, so the default "memory" applies.
        assertEquals(BufferName.MEMORY, config.getBufferName("ORDERS", false));
        assertEquals("logSender", config.getSenderEndpoint("ORDERS", false));
        // The category key covers non-audit events only; the audit event falls back to the default
        // sender.
        assertEquals("jmsSender", config.getSenderEndpoint("ORDERS", true));
        assertEquals("checkOrders", config.getCustomRoute("ORDERS", true, StageName.RECEIVING));
        // Routes are looked up per stage: RECEIVING has an ORDERS.audit route, PROCESSING only a
        // default.
        assertEquals("process", config.getCustomRoute("ORDERS", true, StageName.PROCESSING));
        assertEquals("a1", config.getAgentId());
        assertEquals("seq", config.getAgentSequenceDir());
        assertEquals("subj", config.getEventSubjectAttribute());
        assertEquals("corr", config.getEventCorrelationIdAttribute());
        assertTrue(config.isSigningRequired("ORDERS", true));
        // "TRUE" counts as set; with no non-audit key and no default the answer is false.
        assertFalse(config.isSigningRequired("ORDERS", false));
        assertEquals(Collections.singletonMap("app", "shop"), config.getAddCustomInfoMap());
        assertEquals(Collections.singletonMap("env", "test"), config.getAddLogSourceMap());
        // Remove maps carry empty values and are read by key; dots after the prefix stay in the
        // key, as host.name shows.
        assertEquals(Collections.singleton("password"), config.getRemoveCustomInfoMap().keySet());
        assertEquals(Collections.singleton("host.name"), config.getRemoveLogSourceMap().keySet());
    }

    @Test
    public void primaryKeysWinOverAlternates() {
        // Primary and alternate keys are both set here; the alternates are read only when the
        // primary key is absent.
        AgentConfiguration both = config("agentid", "a1", "agent.id", "a2",
                "agentsequencedir", "s1", "agent.sequence.dir", "s2",
                "event.subject.map.attribute", "subj1", "event.map.subject", "subj2",
                "event.correlationid.map.attribute", "corr1", "event.map.correlationid", "corr2");
        assertEquals("a1", both.getAgentId());
        assertEquals("s1", both.getAgentSequenceDir());
        assertEquals("subj1", both.getEventSubjectAttribute());
        assertEquals("corr1", both.getEventCorrelationIdAttribute());
        AgentConfiguration alternates = config("agent.id", "a2", "agent.sequence.dir", "s2",
                "event.map.subject", "subj2", "event.map.correlationid", "corr2");
        assertEquals("a2", alternates.getAgentId());
        assertEquals("s2", alternates.getAgentSequenceDir());
        assertEquals("subj2", alternates.getEventSubjectAttribute());
        assertEquals("corr2", alternates.getEventCorrelationIdAttribute());
    }

    @Test
    public void withoutCategoryKeysTheDefaultHolds() {
        AgentConfiguration config = config("agent.receiver.buffer.default", "JMS");
        assertEquals(BufferName.JMS, config.getBufferName("ORDERS", true));
        assertNull(config.getSenderEndpoint("ORDERS", true));
        assertNull(config.getCustomRoute("ORDERS", true, StageName.RECEIVING));
        assertFalse(config.isSigningRequired("ORDERS", true));
        // SENDING has no custom route, so asking for it is expected to fail rather than return
        // null.
        assertThrows(IllegalArgumentException.class,
                () -> config.getCustomRoute("ORDERS", true, StageName.SENDING));
        assertThrows(IllegalArgumentException.class,
                () -> config("agent.receiver.buffer.default", "disk").getBufferName("X", false));
        // With no buffer setting at all the expected failure is a NullPointerException, whereas an
        // unknown name gives IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> config().getBufferName("X", false));
    }
}
