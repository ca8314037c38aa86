/*
 * Checks the JMS sender side. The signer adds a signed XML form only for categories configured for
 * signing, marshalling preparation swaps in an Event body with three event headers, and the dead
 * letter processor forwards a failed message through a second context. The last case checks that
 * messages which are not events are refused with IllegalArgumentException.
 */
package org.talend.esb.eventlogging.sender.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.camel.impl.SimpleRegistry;
import org.junit.Test;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.SignatureConfiguration;
import org.talend.esb.eventlogging.agent.processors.SignerProcessor;
import org.talend.esb.eventlogging.common.Event;

public class SenderProcessorsTest {

    private final CamelContext context = new DefaultCamelContext();

    /**
     * agentId is set so the prepared headers include AgentID.
     */
    private Exchange exchange(String category, boolean audit) {
        LogEventImpl evt = new LogEventImpl(context);
        evt.setCategory(category);
        evt.setAudit(audit);
        evt.setAgentId("a1");
        Exchange exchange = new DefaultExchange(context);
        exchange.setIn(evt);
        return exchange;
    }

    /**
     * Only ORDERS audit events are configured for signing; the keystore settings come from
     * signature.properties under the folder example, relative to the working directory.
     */
    private static SignerProcessor signer() throws Exception {
        Properties props = new Properties();
        props.setProperty("agent.processing.signing.ORDERS.audit", "true");
        AgentConfiguration config = new AgentConfiguration();
        config.setProperties(props);
        SignatureConfiguration signatureConfig = new SignatureConfiguration();
        signatureConfig.setBaseFolder("example");
        signatureConfig.setConfigurationFileName("signature.properties");
        signatureConfig.setAgentConfiguration(config);
        signatureConfig.init();
        return new SignerProcessor(signatureConfig);
    }

    @Test
    public void signerSignsOnlyConfiguredCategories() throws Exception {
        SignerProcessor signer = signer();
        Exchange signed = exchange("ORDERS", true);
        signer.process(signed);
        String xml = ((LogEventImpl) signed.getIn()).getSignedLogMessage();
        // The signed form contains a ds:SignatureValue element beside the event's category
        // element; if the check fails, the XML itself is shown as the assertion message.
        assertTrue(xml, xml.contains("<ds:SignatureValue>") && xml.contains("<category>ORDERS</category>"));
        Exchange unsigned = exchange("ORDERS", false);
        signer.process(unsigned);
        // ORDERS non-audit has no signing key and there is no default, so nothing is signed.
        assertNull(((LogEventImpl) unsigned.getIn()).getSignedLogMessage());
    }

    @Test
    public void marshallingPreparationSetsEventBodyAndHeaders() throws Exception {
        Exchange exchange = exchange("ORDERS", true);
        // The header old is gone afterwards: the headers are expected to be exactly the three
        // event headers.
        exchange.getIn().setHeader("old", "dropped");
        new MarshallingPreparationProcessor().process(exchange);
        Message msg = exchange.getIn();
        assertEquals("ORDERS", msg.getBody(Event.class).getCategory());
        // The TreeMap sorts header names so the string comparison does not depend on map order.
        assertEquals("{AgentID=a1, AuditFlag=true, EventCategory=ORDERS}",
                new java.util.TreeMap<String, Object>(msg.getHeaders()).toString());
    }

    @Test
    public void dlqProcessorForwardsToTheDeadLetterRoute() throws Exception {
        SimpleRegistry registry = new SimpleRegistry();
        CamelContext dlqContext = new DefaultCamelContext(registry);
        List<Object> received = new ArrayList<Object>();
        dlqContext.addRoutes(new RouteBuilder() {
            public void configure() {
                from("direct-vm:eventlogdlq").process(e -> received.add(e.getIn().getBody()));
            }
        });
        dlqContext.start();
        // The template is registered after dlqContext has started, as in AgentExample.
        registry.put("dlqTemplate", dlqContext.createProducerTemplate());
        JmsSenderDlqProcessor dlq = new JmsSenderDlqProcessor();
        dlq.setDlqCamelContext(dlqContext);
        Exchange failed = new DefaultExchange(context);
        failed.getIn().setBody("failed message");
        dlq.process(failed);
        dlqContext.stop();
        // direct-vm runs the consumer in the calling thread, so the body has already arrived when
        // process returns.
        assertEquals("[failed message]", received.toString());
    }

    @Test
    public void messagesThatAreNoEventsFail() throws Exception {
        Exchange text = new DefaultExchange(context);
        text.getIn().setBody("not an event");
        SignerProcessor signer = signer();
        assertThrows(IllegalArgumentException.class, () -> signer.process(text));
        assertThrows(IllegalArgumentException.class, () -> new MarshallingPreparationProcessor().process(text));
        Exchange other = new DefaultExchange(context);
        // A Message proxy that answers every call with null, handed to a processor that was given
        // no dead letter context.
        other.setIn((Message) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Message.class}, (proxy, method, args) -> null));
        assertThrows(IllegalArgumentException.class, () -> new JmsSenderDlqProcessor().process(other));
    }
}
