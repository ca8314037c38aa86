package org.talend.esb.eventlogging.agent.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.talend.esb.eventlogging.LogEventImpl;

/**
 * The Camel Processor that converts incoming message 
 * to internal message 
 * represented by LogEvent class.
 */
public class MessageToLogEventConverter implements Processor {

    @Override
    public void process(Exchange exchange) throws Exception {
        // Relies on Camel type conversion. The converted event replaces the IN so later processors
        // read it directly.
        LogEventImpl evt = exchange.getIn(LogEventImpl.class);
        if (evt == null) {
            throw new IllegalArgumentException("Unable to convert input message to LogEvent.");
        }

        exchange.setIn(evt);
    }

}
