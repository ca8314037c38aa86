/*
 * Endpoint for the dynamic direct-vm component that can only produce. Its producers choose their
 * target route per event using the agent configuration captured from the component.
 */
package org.talend.esb.eventlogging.agent.ddvm;

import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.impl.DefaultEndpoint;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;

public class DynamicDirectVmEndpoint extends DefaultEndpoint {

  private final String configName;
  private final AgentConfiguration agentConfiguration;

  public DynamicDirectVmEndpoint(String endpointUri, DynamicDirectVmComponent component, String configName) {
      super(endpointUri, component);
      this.configName = configName;
      // The configuration is copied once at construction, so later changes to the component's
      // field do not reach existing endpoints.
      agentConfiguration = component.getAgentConfiguration();
  }

  @Override
  public Producer createProducer() throws Exception {
      return new DynamicDirectVmProducer(this);
  }

  public Consumer createConsumer(Processor processor) throws Exception {
      // This endpoint only sends, so a route that tries to consume from it fails when the consumer
      // is created.
      throw new RuntimeCamelException("Consumer is not supported with this endpoint.");
  }

  /**
   * Returning true lets Camel share one instance for each endpoint URI.
   */
  public boolean isSingleton() {
      return true;
  }

  public String getConfigName() {
    return configName;
  }
  public AgentConfiguration getAgentConfiguration() {
    return agentConfiguration;
  }

}
