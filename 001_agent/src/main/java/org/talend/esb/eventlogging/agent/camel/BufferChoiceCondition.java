/*
 * Decides whether the log event carried by a Camel exchange belongs to this instance's buffer. It
 * looks up the buffer that the event's category and audit flag map to in the agent configuration,
 * then compares that with its own buffer name. Both setters must be called before matches is used.
 */
package org.talend.esb.eventlogging.agent.camel;

import org.apache.camel.Exchange;
import org.talend.esb.eventlogging.LogEvent;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;
import org.talend.esb.eventlogging.agent.config.BufferName;

public class BufferChoiceCondition {

  private BufferName bufferName;
  private AgentConfiguration agentConfiguration;

  public BufferName getBufferName() {
    return bufferName;
  }
  public void setBufferName(BufferName bufferName) {
    this.bufferName = bufferName;
  }
  public AgentConfiguration getAgentConfiguration() {
    return agentConfiguration;
  }
  public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
    this.agentConfiguration = agentConfiguration;
  }

  public boolean matches(Exchange exchange) {
    LogEvent evt = exchange.getIn(LogEventImpl.class);
    // An exchange whose in-message cannot be read as a log event fails with an exception instead
    // of returning false.
    if (evt == null) {
      throw new NullPointerException();
    }
    return bufferName.equals(agentConfiguration.getBufferName(evt.getCategory(), evt.isAudit()));
  }

}
