/*
 * Runs the agent's processing chain in a plain CamelContext. Events parsed from a text file are
 * sent to direct:receiver, where they are converted, enriched, tagged with the buffer they would
 * take, sequenced, signed and handed to ddvm:sender. That component picks direct-vm:jmsSender or
 * direct-vm:logSender per category and audit flag. Any exception in these routes goes to
 * JmsSenderDlqProcessor, which forwards the failed message through a second context to the
 * eventlogdlq route. Both contexts are started before the first event is sent and stopped once the
 * file has been read.
 */
package org.talend.esb.eventlogging.example;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.camel.impl.SimpleRegistry;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.camel.BufferChoiceCondition;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.BufferName;
import org.talend.esb.eventlogging.agent.config.SignatureConfiguration;
import org.talend.esb.eventlogging.agent.ddvm.DynamicDirectVmComponent;
import org.talend.esb.eventlogging.agent.processors.AuditEventSequencingProcessor;
import org.talend.esb.eventlogging.agent.processors.EventEnrichmentProcessor;
import org.talend.esb.eventlogging.agent.processors.LogEventToEventConverter;
import org.talend.esb.eventlogging.agent.processors.MessageToLogEventConverter;
import org.talend.esb.eventlogging.agent.processors.SignerProcessor;
import org.talend.esb.eventlogging.common.Event;
import org.talend.esb.eventlogging.sender.jms.JmsSenderDlqProcessor;
import org.talend.esb.eventlogging.sender.jms.MarshallingPreparationProcessor;

/**
 * Hosts the agent's beans in a CamelContext, pushes each event of an events file through them and
 * prints each message the senders get.
 * <p>
 * Usage: {@code AgentExample <agent.properties> <events file>}. The signing keystore is named by
 * signature.properties beside agent.properties. Events file: one event per line, name=value
 * fields separated by ';' (category, audit, agentId, subject, correlationId, customInfo.NAME,
 * logSource.NAME); lines starting with '#' are skipped; a line without '=' is sent as plain text,
 * i.e. a message that is not an event, and ends in the dead letter route.
 * <p>
 * Both buffers are kept in memory here: the branch taken is noted in the exchange property
 * "buffer". The senders print instead of writing to a JMS queue.
 */
public class AgentExample {

    public static void main(String[] args) throws Exception {
        File propertiesFile = new File(args[0]);
        Properties properties = new Properties();
        try (Reader reader = new FileReader(propertiesFile)) {
            properties.load(reader);
        }
        AgentConfiguration config = new AgentConfiguration();
        config.setProperties(properties);

        SignatureConfiguration signatureConfig = new SignatureConfiguration();
        // getAbsoluteFile makes sure there is a parent folder even when args[0] is a bare file
        // name.
        signatureConfig.setBaseFolder(propertiesFile.getAbsoluteFile().getParent());
        signatureConfig.setConfigurationFileName("signature.properties");
        signatureConfig.setAgentConfiguration(config);
        // Runs after the base folder, file name and agent configuration are set; the signer then
        // gets the initialised configuration.
        signatureConfig.init();
        SignerProcessor signer = new SignerProcessor(signatureConfig);

        EventEnrichmentProcessor enrichment = new EventEnrichmentProcessor();
        enrichment.setAgentConfiguration(config);
        AuditEventSequencingProcessor sequencing = new AuditEventSequencingProcessor();
        sequencing.setAgentConfiguration(config);
        // One condition per buffer; each compares the buffer configured for the event's category
        // and audit flag with its own name.
        BufferChoiceCondition jmsBuffer = new BufferChoiceCondition();
        jmsBuffer.setBufferName(BufferName.JMS);
        jmsBuffer.setAgentConfiguration(config);
        BufferChoiceCondition memoryBuffer = new BufferChoiceCondition();
        memoryBuffer.setBufferName(BufferName.MEMORY);
        memoryBuffer.setAgentConfiguration(config);
        DynamicDirectVmComponent ddvm = new DynamicDirectVmComponent();
        ddvm.setAgentConfiguration(config);

        // The dead letter context, with its dlqTemplate in the registry.
        SimpleRegistry dlqRegistry = new SimpleRegistry();
        CamelContext dlqContext = new DefaultCamelContext(dlqRegistry);
        dlqContext.addRoutes(new RouteBuilder() {
            public void configure() throws Exception {
                from("direct-vm:eventlogdlq").process(e -> System.out.println(
                        "eventlogdlq: " + e.getIn().getBody() + "\n"));
            }
        });
        dlqContext.start();
        // The template is created only once dlqContext is running, and it is registered before dlq
        // is built.
        dlqRegistry.put("dlqTemplate", dlqContext.createProducerTemplate());
        JmsSenderDlqProcessor dlq = new JmsSenderDlqProcessor();
        dlq.setDlqCamelContext(dlqContext);

        CamelContext agent = new DefaultCamelContext();
        // Registered under the name ddvm so that the endpoint ddvm:sender resolves to this
        // component.
        agent.addComponent("ddvm", ddvm);
        agent.addRoutes(new RouteBuilder() {
            public void configure() throws Exception {
                // handled(true) stops the exception at dlq, so template.send returns normally;
                // e.g. a plain text line makes MessageToLogEventConverter throw
                // IllegalArgumentException, and the line ends in eventlogdlq.
                onException(Exception.class).handled(true).process(dlq);
                // Enrichment runs before the choice, so an unset audit flag is already filled when
                // the buffer is chosen. The conditions are tried in order and the first match sets
                // the property; when neither matches, no branch is taken and the printer shows
                // buffer=null.
                from("direct:receiver")
                    .process(new MessageToLogEventConverter())
                    .process(enrichment)
                    .choice()
                        .when().method(jmsBuffer, "matches").setProperty("buffer", constant("JMS"))
                        .when().method(memoryBuffer, "matches").setProperty("buffer", constant("MEMORY"))
                    .end()
                    .process(sequencing)
                    .process(signer)
                    .to("ddvm:sender");
                // The JMS sender's message gets an Event body plus the AgentID, AuditFlag and
                // EventCategory headers; the log sender's message gets an Event body only.
                from("direct-vm:jmsSender")
                    .process(new MarshallingPreparationProcessor()).process(printer("jmsSender"));
                from("direct-vm:logSender")
                    .process(new LogEventToEventConverter()).process(printer("logSender"));
            }
        });
        agent.start();

        ProducerTemplate template = agent.createProducerTemplate();
        // Files.readAllLines decodes the file as UTF-8.
        for (String line : Files.readAllLines(new File(args[1]).toPath())) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.indexOf('=') < 0) {
                template.sendBody("direct:receiver", line);
                continue;
            }
            LogEventImpl evt = new LogEventImpl(agent);
            // Fields with any other name are ignored.
            for (String field : line.split(";")) {
                // Limit 2 keeps any later '=' in the value, e.g. subject=a=b gives name subject
                // and value a=b.
                String[] nameValue = field.split("=", 2);
                String name = nameValue[0].trim();
                String value = nameValue[1].trim();
                if (name.startsWith("customInfo.")) {
                    // 11 is the length of "customInfo.", so customInfo.app sets key app; likewise
                    // 10 is the length of "logSource." below.
                    evt.setCustomInfo(name.substring(11), value);
                } else if (name.startsWith("logSource.")) {
                    evt.setLogSource(name.substring(10), value);
                } else if (name.equals("category")) {
                    evt.setCategory(value);
                } else if (name.equals("audit")) {
                    // Boolean.valueOf is true only for "true" in any letter case; any other value
                    // gives false.
                    evt.setAudit(Boolean.valueOf(value));
                } else if (name.equals("agentId")) {
                    evt.setAgentId(value);
                } else if (name.equals("subject")) {
                    evt.setSubject(value);
                } else if (name.equals("correlationId")) {
                    evt.setCorrelationId(value);
                }
            }
            Exchange exchange = new DefaultExchange(agent);
            // The event itself becomes the IN message, so processors can cast it back to
            // LogEventImpl.
            exchange.setIn(evt);
            template.send("direct:receiver", exchange);
        }
        agent.stop();
        dlqContext.stop();
    }

    /**
     * Prints the headers and the marshalled Event body of each message a sender gets.
     */
    private static Processor printer(String sender) throws Exception {
        // One marshaller per printer. JAXB_FRAGMENT leaves out the XML declaration, and marshal
        // expects the body to be an Event, which both sender routes make it.
        Marshaller marshaller = JAXBContext.newInstance(Event.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        return exchange -> {
            StringWriter xml = new StringWriter();
            marshaller.marshal(exchange.getIn().getBody(), xml);
            // The TreeMap sorts the headers by name so the printed order is stable.
            System.out.println(sender + ": buffer=" + exchange.getProperty("buffer")
                    + " headers=" + new TreeMap<>(exchange.getIn().getHeaders()) + "\n" + xml + "\n");
        };
    }
}
