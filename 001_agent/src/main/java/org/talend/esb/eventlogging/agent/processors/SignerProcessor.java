package org.talend.esb.eventlogging.agent.processors;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.activemq.util.ByteArrayInputStream;
import org.apache.camel.Exchange;
import org.apache.camel.component.xmlsecurity.api.XmlSignatureHelper;
import org.apache.camel.component.xmlsecurity.processor.XmlSignerProcessor;
import org.apache.camel.impl.DefaultMessage;
import org.talend.esb.eventlogging.LogEvent;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.SignatureConfiguration;
import org.talend.esb.eventlogging.common.Event;
import org.w3c.dom.Document;

/**
 * The Camel Processor provides autonomous signing of event records.
 */

public class SignerProcessor extends XmlSignerProcessor {

    private String encoding = "UTF-8";
    /**
     * Shared by all exchanges and not thread safe, so every marshal call synchronizes on it.
     */
    private final Marshaller m;
    private AgentConfiguration agentConfiguraion;

    public SignerProcessor(final SignatureConfiguration configuration) {
        super(configuration);
        this.agentConfiguraion = configuration.getAgentConfiguration();
        this.m = createMarshaller();
    }

    /**
     * Creates marshaller for JAX-B message representation (Event class).
     * 
     * @return non-thread safe marshaller instance
     */
    protected Marshaller createMarshaller() {
        Marshaller m = null;
        try {
            m = JAXBContext.newInstance(Event.class).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            m.setProperty(Marshaller.JAXB_ENCODING, encoding);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        return m;
    }

    @Override
    public void process(final Exchange exchange) throws Exception {
        try {
            LogEventImpl logEvent = exchange.getIn(LogEventImpl.class);
            if (logEvent == null) {
                throw new IllegalArgumentException();
            }

            // Events whose category and audit flag need no signature pass through unchanged.
            if (!isSigningRequired(logEvent)) {
                return;
            }

            // Converting to JAX-B event object.
            Event eventObject = new Event(logEvent);

            // Getting XML representation of the marshalled event object.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            synchronized (m) {
                m.marshal(eventObject, outStream);
            }

            // Signing XML.
            DefaultMessage out = new DefaultMessage(exchange.getContext());
            // Sign source should be an input stream.
            out.setBody(new ByteArrayInputStream(outStream.toByteArray()));
            Document outputDoc = sign(out);

            // Storing the signed XML in the event.
            outStream.reset();
            // The buffer is reset and reused for the signed document, which is written and then
            // decoded with the current encoding.
            XmlSignatureHelper.transformNonTextNodeToOutputStream(outputDoc, outStream, omitXmlDeclaration(out), encoding);
            logEvent.setSignedLogMessage(outStream.toString(encoding));
            exchange.setIn(logEvent);
        } catch (Exception e) {
            // Clears the OUT message before rethrowing, so no partly built result is passed on.
            exchange.setOut(null);
            throw e;
        }
    }

    /**
     * Checks the signing conditions of the agent configuration.
     * 
     * @param logEvent - object provides information related to signing
     * @return True, only if signing is required for the event's category and audit flag.
     */
    boolean isSigningRequired(LogEvent logEvent) {
        return agentConfiguraion.isSigningRequired(logEvent.getCategory(), logEvent.isAudit());
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Changes how the signed output is written and decoded. The marshaller keeps the encoding it
     * was given at construction, which is UTF-8.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
