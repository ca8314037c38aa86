/*
 * Replaces an exchange's inbound LogEventImpl with a new message for marshalling, whose body is an
 * Event built from it and whose headers carry the event's category, agent id and audit flag.
 */
package org.talend.esb.eventlogging.sender.jms;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultMessage;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.common.Event;

public class MarshallingPreparationProcessor implements Processor {

	public static final String JMS_HEADER_EVENT_CATEGORY = "EventCategory";
	public static final String JMS_HEADER_AGENT_ID = "AgentID";
	public static final String JMS_HEADER_AUDIT_FLAG = "AuditFlag";
	
	public void process(Exchange exchange) throws Exception {
		LogEventImpl event = exchange.getIn(LogEventImpl.class);
		if (event == null) {
			throw new IllegalArgumentException();
		}

		// wrap the event in a marshallable body and expose key fields as JMS headers
		Event eventBody = new Event(event);
		// A new message starts without the previous headers, so after setIn only the three headers
		// below remain.
		DefaultMessage msg = new DefaultMessage(exchange.getContext());
		msg.setBody(eventBody);
		msg.setHeader(JMS_HEADER_EVENT_CATEGORY, event.getCategory());
		msg.setHeader(JMS_HEADER_AGENT_ID, event.getAgentId());
		msg.setHeader(JMS_HEADER_AUDIT_FLAG, event.getAudit());
		exchange.setIn(msg);
	}

}
