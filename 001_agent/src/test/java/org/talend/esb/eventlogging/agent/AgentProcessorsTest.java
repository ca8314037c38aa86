/*
 * Drives each agent processor and the ddvm component on hand-made exchanges whose IN message is a
 * LogEventImpl, and checks what each leaves on the event. The exchange helper builds events with a
 * chosen category and audit flag, and the event helper reads them back after processing.
 * Configurations come from AgentConfigurationTest.config. The last case sends a plain text message
 * to check that each of the components refuses a message that is not an event.
 */
package org.talend.esb.eventlogging.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.talend.esb.eventlogging.agent.AgentConfigurationTest.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.camel.BufferChoiceCondition;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.BufferName;
import org.talend.esb.eventlogging.agent.ddvm.DynamicDirectVmComponent;
import org.talend.esb.eventlogging.agent.processors.AuditEventSequencingProcessor;
import org.talend.esb.eventlogging.agent.processors.EventEnrichmentProcessor;
import org.talend.esb.eventlogging.agent.processors.LogEventToEventConverter;
import org.talend.esb.eventlogging.agent.processors.MessageToLogEventConverter;
import org.talend.esb.eventlogging.common.Event;

public class AgentProcessorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test method, so each test gets its own context and registered
     * components.
     */
    private final CamelContext context = new DefaultCamelContext();

    /**
     * audit may be null to model an event whose flag was never set.
     */
    private Exchange exchange(String category, Boolean audit) {
        LogEventImpl evt = new LogEventImpl(context);
        evt.setCategory(category);
        evt.setAudit(audit);
        Exchange exchange = new DefaultExchange(context);
        exchange.setIn(evt);
        return exchange;
    }

    /**
     * Read again after processing, since a processor may set a new IN message; the cast fails if
     * that message is no longer a LogEventImpl.
     */
    private static LogEventImpl event(Exchange exchange) {
        return (LogEventImpl) exchange.getIn();
    }

    @Test
    public void bufferConditionMatchesTheConfiguredBuffer() {
        AgentConfiguration config = config("agent.receiver.buffer.default", "MEMORY",
                "agent.receiver.buffer.ORDERS.audit", "jms");
        BufferChoiceCondition jms = new BufferChoiceCondition();
        jms.setBufferName(BufferName.JMS);
        jms.setAgentConfiguration(config);
        // ORDERS.audit is configured as "jms" and matches; ORDERS non-audit falls back to the
        // MEMORY default and does not.
        assertTrue(jms.matches(exchange("ORDERS", true)));
        assertFalse(jms.matches(exchange("ORDERS", false)));
    }

    @Test
    public void enrichmentFillsOnlyEmptyFields() throws Exception {
        EventEnrichmentProcessor enrichment = new EventEnrichmentProcessor();
        enrichment.setAgentConfiguration(config("agent.id", "a1",
                "event.map.subject", "subj", "event.map.correlationid", "corr",
                "event.add.customInfo.app", "shop", "event.add.logSource.env", "test",
                "event.remove.customInfo.password", "", "event.remove.logSource.env", ""));
        // Audit is null here, and enrichment is expected to set it to FALSE.
        Exchange exchange = exchange("ORDERS", null);
        LogEventImpl evt = event(exchange);
        evt.setCustomInfo("subj", "order 1");
        evt.setCustomInfo("corr", "c1");
        evt.setCustomInfo("password", "secret");
        evt.setLogSource("host.name", "web1");
        // customInfo goes from {subj, corr, password} to {app=shop}: subj and corr are moved into
        // subject and correlationId, password is removed and app is added. logSource keeps
        // host.name and gains process.id, while env is added and then removed, so removal runs
        // after addition.
        enrichment.process(exchange);
        evt = event(exchange);
        assertNotNull(evt.getAgentTimestamp());
        assertEquals("a1", evt.getAgentId());
        assertNotNull(evt.getEventUUID());
        assertEquals(Boolean.FALSE, evt.getAudit());
        assertEquals("order 1", evt.getSubject());
        assertEquals("c1", evt.getCorrelationId());
        assertEquals("{app=shop}", evt.getCustomInfo().toString());
        assertEquals("web1", evt.getLogSource().get("host.name"));
        assertNotNull(evt.getLogSource().get("process.id"));
        assertFalse(evt.getLogSource().containsKey("env"));

        exchange = exchange("ORDERS", true);
        // Fields set before enrichment are kept: agentId stays "other", and since subject is
        // already set the customInfo entry subj is left in place rather than moved.
        event(exchange).setAgentId("other");
        event(exchange).setSubject("kept");
        event(exchange).setCustomInfo("subj", "moved");
        enrichment.process(exchange);
        assertEquals("other", event(exchange).getAgentId());
        assertEquals(Boolean.TRUE, event(exchange).getAudit());
        assertEquals("kept", event(exchange).getSubject());
        assertEquals("moved", event(exchange).getCustomInfo("subj"));
    }

    @Test
    public void auditNumbersContinueAcrossRestart() throws Exception {
        // The sequence directory is a fresh temporary folder, so numbering starts at 1.
        AgentConfiguration config = config("agent.sequence.dir", folder.getRoot().getPath());
        AuditEventSequencingProcessor sequencing = new AuditEventSequencingProcessor();
        sequencing.setAgentConfiguration(config);
        List<Long> numbers = new ArrayList<Long>();
        // Only audit events get a number: the flags true, false, true yield 1, null, 2.
        for (Boolean audit : new Boolean[] {true, false, true}) {
            Exchange exchange = exchange("ORDERS", audit);
            sequencing.process(exchange);
            numbers.add(event(exchange).getAuditSequenceNo());
        }
        // A new processor on the same folder continues at 3, so the counter is kept in the folder
        // and not in the processor.
        AuditEventSequencingProcessor restarted = new AuditEventSequencingProcessor();
        restarted.setAgentConfiguration(config);
        Exchange exchange = exchange("ORDERS", true);
        restarted.process(exchange);
        numbers.add(event(exchange).getAuditSequenceNo());
        assertEquals("[1, null, 2, 3]", numbers.toString());
    }

    @Test
    public void dynamicDirectVmSendsToTheCategorysDestination() throws Exception {
        DynamicDirectVmComponent ddvm = new DynamicDirectVmComponent();
        ddvm.setAgentConfiguration(config("agent.sender.destination.default", "main",
                "agent.sender.destination.ORDERS.audit", "audit"));
        context.addComponent("ddvm", ddvm);
        List<String> received = new ArrayList<String>();
        context.addRoutes(new RouteBuilder() {
            public void configure() {
                from("direct-vm:main").process(e -> received.add("main " + event(e).getCategory()));
                from("direct-vm:audit").process(e -> received.add("audit " + event(e).getCategory()));
            }
        });
        // direct-vm calls the consumer in the sending thread, so received is filled by the time
        // each send returns and the context can be stopped right after.
        context.start();
        context.createProducerTemplate().send("ddvm:sender", exchange("ORDERS", true));
        context.createProducerTemplate().send("ddvm:sender", exchange("MONITORING", true));
        context.stop();
        assertEquals("[audit ORDERS, main MONITORING]", received.toString());
    }

    @Test
    public void convertersKeepTheEventAndMakeItsJaxbForm() throws Exception {
        Exchange exchange = exchange("ORDERS", true);
        LogEventImpl evt = event(exchange);
        new MessageToLogEventConverter().process(exchange);
        // An IN message that is already a LogEventImpl is kept as the same instance.
        assertSame(evt, exchange.getIn());
        new LogEventToEventConverter().process(exchange);
        // After conversion the body can be read as the JAXB Event.
        assertEquals("ORDERS", exchange.getIn().getBody(Event.class).getCategory());
    }

    @Test
    public void messagesThatAreNoEventsFail() throws Exception {
        AgentConfiguration config = config("agent.sequence.dir", folder.getRoot().getPath());
        BufferChoiceCondition condition = new BufferChoiceCondition();
        EventEnrichmentProcessor enrichment = new EventEnrichmentProcessor();
        AuditEventSequencingProcessor sequencing = new AuditEventSequencingProcessor();
        sequencing.setAgentConfiguration(config);
        DynamicDirectVmComponent ddvm = new DynamicDirectVmComponent();
        ddvm.setAgentConfiguration(config);
        context.addComponent("ddvm", ddvm);
        // The producer is created straight from the endpoint, without starting the context, so
        // process runs it on its own.
        Processor ddvmProducer = context.getEndpoint("ddvm:sender").createProducer();
        // A DefaultExchange's IN message is a plain message, not a LogEventImpl.
        Exchange text = new DefaultExchange(context);
        text.getIn().setBody("not an event");
        // The expected exception differs: the condition, enrichment and sequencing fail with
        // NullPointerException, while the ddvm producer and both converters fail with
        // IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> condition.matches(text));
        assertThrows(NullPointerException.class, () -> enrichment.process(text));
        assertThrows(NullPointerException.class, () -> sequencing.process(text));
        assertThrows(IllegalArgumentException.class, () -> ddvmProducer.process(text));
        assertThrows(IllegalArgumentException.class, () -> new MessageToLogEventConverter().process(text));
        assertThrows(IllegalArgumentException.class, () -> new LogEventToEventConverter().process(text));
    }
}
