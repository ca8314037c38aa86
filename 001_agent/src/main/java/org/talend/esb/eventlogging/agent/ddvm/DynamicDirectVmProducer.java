/*
 * Forwards each exchange to a direct-vm route chosen at runtime from the event's category and
 * audit flag. The route name comes from the endpoint's agent configuration, and a producer for the
 * resolved direct-vm URI is created for every message.
 */
package org.talend.esb.eventlogging.agent.ddvm;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultProducer;
import org.talend.esb.eventlogging.LogEvent;
import org.talend.esb.eventlogging.LogEventImpl;

public class DynamicDirectVmProducer extends DefaultProducer {

  private final DynamicDirectVmEndpoint ept;

  public static final String DIRECTVM_PREFIX = "direct-vm://";
  /**
   * With block=true, a send waits for the target route's consumer to become active, up to the
   * timeout in milliseconds.
   */
  public static final String DIRECTVM_SUFFIX = "?block=true&timeout=10000";

  public DynamicDirectVmProducer(DynamicDirectVmEndpoint endpoint) {
      super(endpoint);
      this.ept = endpoint;
  }

  @Override
  public void process(Exchange exchange) throws Exception {
      LogEvent evt = exchange.getIn(LogEventImpl.class);
      if (evt == null) {
        throw new IllegalArgumentException();
      }
      
      // A category without its own destination falls back to the default sender route, which is
      // null when that is not configured either.
      String routeName = ept.getAgentConfiguration().getSenderEndpoint(evt.getCategory(),evt.isAudit());
      String destEpt = getEndpointName(DIRECTVM_PREFIX, routeName);
        
      // The target endpoint is resolved through the Camel context and the exchange is processed
      // synchronously on this thread.
      getEndpoint().getCamelContext().getEndpoint(destEpt).createProducer().process(exchange);
  }

  private static String getEndpointName(String prefix, String name) {
    return DIRECTVM_PREFIX + name + DIRECTVM_SUFFIX;
  }
}
