/*
 * Forwards a failed exchange's inbound message to the direct-vm:eventlogdlq endpoint of a
 * separately injected Camel context, sending it through the ProducerTemplate registered there
 * under the name dlqTemplate.
 */
package org.talend.esb.eventlogging.sender.jms;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultMessage;

public class JmsSenderDlqProcessor implements Processor {
	
	/**
	 * Must be set through setDlqCamelContext before process runs, because both the template and
	 * the endpoint are resolved from it.
	 */
	private CamelContext dlqCamelContext;

	public void process(Exchange exchange) throws Exception {
		DefaultMessage msg = exchange.getIn(DefaultMessage.class);
		// Rejects an inbound message that is not a DefaultMessage instead of forwarding it.
		if (msg == null) {
			throw new IllegalArgumentException();
		}
		
		// forward the failed message to the dead letter queue route
		ProducerTemplate dlqTemplate =
		      	dlqCamelContext.getRegistry().lookupByNameAndType(
		      			"dlqTemplate", ProducerTemplate.class);
		Endpoint dlqEndpoint = dlqCamelContext.getEndpoint("direct-vm:eventlogdlq");
		// A fresh exchange from the dead letter endpoint carries the original inbound message.
		Exchange dlqExchange = dlqEndpoint.createExchange();
		dlqExchange.setIn(msg);
		dlqTemplate.send(dlqEndpoint, dlqExchange);
	}

	public void setDlqCamelContext(CamelContext dlqCamelContext) {
		this.dlqCamelContext = dlqCamelContext;
	}

}
