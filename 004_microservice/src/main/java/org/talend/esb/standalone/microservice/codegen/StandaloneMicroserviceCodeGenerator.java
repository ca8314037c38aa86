package org.talend.esb.standalone.microservice.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generates the SOAP microservice launcher ({@code App.java}) from the template {@link #TEMPLATE} shipped with the
 * plug-in. In the template, {@code <%=name%>} stands for a value and {@code <%if flag%>...<%end%>} for a section that
 * is kept only when the flag is on.
 */
public class StandaloneMicroserviceCodeGenerator {

    static final String TEMPLATE = "/resources/standalone_microservice_app_soap.javajet";

    private static final Logger LOGGER = Logger.getLogger(StandaloneMicroserviceCodeGenerator.class.getName());

    /** Names of the generator arguments, in the order the handler passes them. */
    private static final String[] ARGUMENT_NAMES = { "groupId", "serviceName", "portName", "targetNamespace",
            "wsdlUrl", "servicePort", "enableCxfMessageLogging", "wsSecurityOption" };

    // a marker line's own line break goes with it
    private static final Pattern SECTION = Pattern.compile("<%if (\\w+)%>\\n?(.*?)<%end%>\\n?", Pattern.DOTALL);

    private static final Pattern VALUE = Pattern.compile("<%=(\\w+)%>");

    private final Map<String, String> values = new HashMap<>();

    public StandaloneMicroserviceCodeGenerator(Vector argument, String jobName, String contextName) {
        for (int i = 0; i < ARGUMENT_NAMES.length; i++) {
            values.put(ARGUMENT_NAMES[i], String.valueOf(argument.get(i)));
        }
        values.put("jobName", jobName);
        values.put("contextName", contextName);
        // the flags of the template's optional sections
        values.put("logMessages", String.valueOf(Boolean.parseBoolean(values.get("enableCxfMessageLogging"))));
        String security = values.get("wsSecurityOption");
        values.put("wsSecurity", String.valueOf("basic".equals(security) || "saml".equals(security)));
    }

    /**
     * @return the launcher source, or an empty string when the template cannot be read (the failure is logged)
     */
    public String generateProcessCode() {
        String template;
        try (InputStream in = StandaloneMicroserviceCodeGenerator.class.getResourceAsStream(TEMPLATE)) {
            if (in == null) {
                LOGGER.severe("SOAP microservice launcher template not found: " + TEMPLATE);
                return "";
            }
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Cannot read the SOAP microservice launcher template " + TEMPLATE, e);
            return "";
        }
        StringBuffer kept = new StringBuffer();
        Matcher section = SECTION.matcher(template);
        while (section.find()) {
            String body = "true".equals(values.get(section.group(1))) ? section.group(2) : "";
            section.appendReplacement(kept, Matcher.quoteReplacement(body));
        }
        section.appendTail(kept);

        StringBuffer code = new StringBuffer();
        Matcher value = VALUE.matcher(kept);
        while (value.find()) {
            // values land in Java string literals
            String text = String.valueOf(values.get(value.group(1))).replace("\\", "\\\\").replace("\"", "\\\"");
            value.appendReplacement(code, Matcher.quoteReplacement(text));
        }
        value.appendTail(code);
        return code.toString();
    }
}
