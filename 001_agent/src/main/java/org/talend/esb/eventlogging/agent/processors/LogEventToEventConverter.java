package org.talend.esb.eventlogging.agent.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultMessage;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.common.Event;

/**
 * The Camel Processor that converts internal event message represented by LogEventImpl 
 * to JAX-B message ready to be marshalled.
 */

public class LogEventToEventConverter implements Processor {

    @Override
    public void process(Exchange exchange) throws Exception {
        LogEventImpl logEvent = exchange.getIn(LogEventImpl.class);
        if (logEvent == null) {
            throw new IllegalArgumentException("Cannot convert input message to LogEventImpl");
        }

        // A new message replaces the IN, so headers of the previous IN are not carried over. Its
        // body is the Event form used for JAX-B marshalling.
        Message msg = new DefaultMessage(exchange.getContext());
        msg.setBody(new Event(logEvent));
        exchange.setIn(msg);
    }

}
