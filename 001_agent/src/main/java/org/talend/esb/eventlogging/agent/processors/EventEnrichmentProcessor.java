/*
 * Fills in missing fields of a log event, applies configured additions and removals, and puts the
 * event back on the exchange. Null or blank fields get defaults: the current time, the configured
 * agent id, a random UUID and a false audit flag. Subject and correlation id are moved out of
 * custom info under configured key names. Process id and host name come from two nested helpers
 * that compute their value once per JVM and cache it in a static field. Static additions run
 * before removals, so a key listed in both ends up set to null.
 */
package org.talend.esb.eventlogging.agent.processors;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.talend.esb.eventlogging.LogEvent;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;

/**
 * The Camel Processor provides event enrichment by mandatory fields and utility information.
 */

public class EventEnrichmentProcessor implements Processor {

    /**
     * These names locate the process id: the file instances/instance.properties under the
     * karaf.base directory and its item.0.pid entry; DEFAULT_PID and DEFAULT_HOST_NAME are the
     * fallbacks.
     */
    public static final String KARAF_BASE_PROP_NAME = "karaf.base";
    public static final String INSTANCES_FOLDER_NAME = "instances";
    public static final String PID_PROPERTIES_FILE_NAME = "instance.properties";
    public static final String PID_PROP_NAME = "item.0.pid";
    public static final String DEFAULT_PID = "-1";
    public static final String DEFAULT_HOST_NAME = "unknown";

    private AgentConfiguration agentConfiguration;

    public AgentConfiguration getAgentConfiguration() {
        return agentConfiguration;
    }

    public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
    }

    /**
     * A body that cannot be converted to LogEventImpl yields null and a NullPointerException; the
     * default-filling steps only touch null or blank fields.
     */
    @Override
    public void process(Exchange exchange) throws Exception {
        // Retrieving event from the exchange:
        LogEventImpl evt = exchange.getIn(LogEventImpl.class);
        if (evt == null) {
            throw new NullPointerException();
        }

        // Adding Agent and System information:
        
        if (empty(evt.getAgentTimestamp())) {
            evt.setAgentTimestamp(new Date());
        }
        
        if (empty(evt.getAgentId())) {
            evt.setAgentId(agentConfiguration.getAgentId());
        }

        if (empty(evt.getEventUUID())) {
            evt.setEventUUID(generateEventUUID());
        }
        
        // Adding default audit boolean:
        if (empty(evt.getAudit())) {
            // Audit matches the Object overload of empty, so only a null flag is defaulted to
            // false; an explicit true or false stays.
            evt.setAudit(false);
        }

        // The configured attribute is moved, not copied. Example: attribute subj with custom info
        // {subj=Order} gives subject Order and removes subj; with no attribute configured or no
        // such key, subject becomes null.
        if (empty(evt.getSubject())) {
            String subject = null;
            // Extracting field value from custominfo by attribute value configured in agent:
            String attr = agentConfiguration.getEventSubjectAttribute();
            if (attr != null) {
                subject = evt.getCustomInfo().get(attr);
                evt.getCustomInfo().remove(attr);
            }
            evt.setSubject(subject);
        }

        // Same move-from-custom-info rule as the subject, using the correlation-id attribute.
        if (empty(evt.getCorrelationId())) {
            String correlid = null;
            // Extracting field value from custominfo by attribute value configured in agent:
            String attr = agentConfiguration.getEventCorrelationIdAttribute();
            if (attr != null) {
                correlid = evt.getCustomInfo(attr);
                evt.getCustomInfo().remove(attr);
            }
            evt.setCorrelationId(correlid);
        }

        /*
         Preparation of string representation of additional fields in Log Source: PID and Host Name.
        */
        if (empty(evt.getLogSource().get("process.id"))) {
            evt.setLogSource("process.id", PidRetriever.getPid());
        }

        if (empty(evt.getLogSource().get("host.name"))) {
            evt.setLogSource("host.name", HostNameRetriever.getHostName());
        }
        
        // Processing configured static Log Source and Custom Info values:
        addStaticValues(evt);

        // Processing configured removal of Log Source and Custom Info values:
        removeValues(evt);

        // Replacing the exchange IN message:
        exchange.setIn(evt);
    }

    protected void addStaticValues(LogEvent evt) {
        
        // Adding additional fields to logSource part of the event:
        Map<String, String> logSourceMap = agentConfiguration.getAddLogSourceMap();
        evt.addLogSource(logSourceMap);

        // Adding additional fields to custom info part of the event:
        Map<String, String> customInfoMap = agentConfiguration.getAddCustomInfoMap();
        evt.addCustomInfo(customInfoMap);
    }

    /**
     * Only the keys of the removal maps matter; their values are ignored, and each key is set to
     * null in the event. A null map removes nothing.
     */
    protected void removeValues(LogEvent evt) {
        // Removing fields from logSource part of the event:
        Map<String, String> logSourceMap = agentConfiguration.getRemoveLogSourceMap();
        if (logSourceMap != null) {
            Set<String> keys = logSourceMap.keySet();
            for (String key : keys) {
                evt.setLogSource(key, null);
            }
        }

        // Removing fields from custom info part of the event:
        Map<String, String> customInfoMap = agentConfiguration.getRemoveCustomInfoMap();
        if (customInfoMap != null) {
            Set<String> keys = customInfoMap.keySet();
            for (String key : keys) {
                evt.setCustomInfo(key, null);
            }
        }
    }

    protected String generateEventUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Whitespace-only strings count as empty, so a subject of blanks is replaced; the Object
     * overload below treats only null as empty.
     */
    public static boolean empty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean empty(Object obj) {
        return obj == null;
    }

    protected static class HostNameRetriever {

        private static String hostName = null;

        private HostNameRetriever() {}

        /**
         * Lazy double-checked lookup: the first caller resolves the name under the class lock, and
         * later calls return the cached value.
         */
        public static String getHostName() {
            if (hostName == null) {
                synchronized (HostNameRetriever.class) {
                    if (hostName == null) {
                        hostName = getRealHostName();
                    }
                }
            }
            return hostName;
        }

        /**
         * Any lookup failure is swallowed and gives unknown, which is then cached like a real
         * name.
         */
        private static String getRealHostName() {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                // do nothing
            }
            return DEFAULT_HOST_NAME;
        }
    }

    protected static class PidRetriever {
        private static String pid = null;

        public static String getPid() {
            if (pid == null) {
                synchronized (PidRetriever.class) {
                    if (pid == null) {
                        pid = getRealPid();
                    }
                }
            }
            return pid;
        }

        /**
         * Drops the cached id so the next getPid call reads the properties file again.
         */
        public static void clearPid() {
            synchronized (PidRetriever.class) {
                pid = null;
            }
        }

        private PidRetriever() {}

        /**
         * With karaf.base unset the parent is null, and File resolves plain instances against the
         * working directory. A missing folder, an unreadable file, an absent entry or a read error
         * gives -1; a found value is trimmed.
         */
        private static String getRealPid() {
            // Get Karaf instance folder:
            File inst = new File(System.getProperty(KARAF_BASE_PROP_NAME), INSTANCES_FOLDER_NAME);
            if (!inst.isDirectory()) {
                return DEFAULT_PID;
            }

            // Get Karaf PID properties file:
            File props = new File(inst, PID_PROPERTIES_FILE_NAME);
            if (!props.canRead()) {
                return DEFAULT_PID;
            }

            // Read PID properties file:
            FileReader reader = null;
            try {
                reader = new FileReader(props);
                Properties properties = new Properties();
                properties.load(reader);
                String t = properties.getProperty(PID_PROP_NAME);
                if (t == null) {
                    return DEFAULT_PID;
                }
                return t.trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
            // Reached only after an exception whose stack trace has been printed; the reader is
            // closed in finally on every path.
            return DEFAULT_PID;
        }
    }

}
