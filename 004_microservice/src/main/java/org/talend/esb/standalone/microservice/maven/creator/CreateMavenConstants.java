/*
 * Shared string constants for building microservice Maven artifacts. They include assembly and
 * plugin element names, Maven property placeholders, config file entries, component names,
 * parameter keys written between double underscores, date patterns and version markers. Many
 * config files come in pairs: a CONFIG_ form prefixed with config/ and a bare file name. As
 * interface fields, every constant is implicitly public, static and final.
 */
package org.talend.esb.standalone.microservice.maven.creator;

public interface CreateMavenConstants {

    /**
     * Maven property placeholder syntax: ${...} is replaced by Maven at build time, so this maps
     * to the artifact's final name plus its extension rather than to a literal file name.
     */
    String FILE_NAME_MAPPING = "${artifact.build.finalName}.${artifact.extension}"; 
    /**
     * Element names as they appear in assembly descriptors and plugin configuration; they must
     * match Maven's spelling exactly, including singular and plural pairs such as include and
     * includes.
     */
    String OUTPUT_FILE_NAME_MAPPING = "outputFileNameMapping";
    String INCLUDE_STRING = "include";
    String INCLUDES_STRING = "includes";
    /**
     * Placeholder resolved from the talend.job.name property, whose plain key is TALEND_JOB_NAME.
     */
    String OUTPUT_DIR = "${talend.job.name}"; 
    String DEPENDENCY_SET_STRING = "dependencySet";
    String DEPENDENCY_SETS_STRING = "dependencySets";
    String OUTPUT_DIRECTORY_STRING = "outputDirectory";
    String BUNDLE_STRING = "bundle";
    String FILE_SETS_STRING = "fileSets";
    String GENERATE_STRING = "generate";
    String GENERATE_SOURCES_STRING = "generate-sources";
    String FEATURE_HELPER_STRING = "feature-helper";
    String SKIP_STRING = "skip";
    /**
     * Prefix including its trailing colon, so text starting with it can be checked or stripped as
     * one unit.
     */
    String PROCESS = "PROCESS:";
    String T_RUN_JOB = "tRunJob";
    String VERSION = "${version}";
    String MICROSERVICE = "/microservice/";
    /**
     * Each CONFIG_ constant is the bare name from its partner constant with config/ in front, e.g.
     * config/ plus org.talend.esb.job.saml.policy.
     */
    String CONFIG_ORG_TALEND_ESB_JOB_SAML_AUTHZ_POLICY = "config/org.talend.esb.job.saml.authz.policy";
    String ORG_TALEND_ESB_JOB_SAML_AUTHZ_POLICY = "org.talend.esb.job.saml.authz.policy";
    String CONFIG_ORG_TALEND_ESB_JOB_SAML_POLICY = "config/org.talend.esb.job.saml.policy";
    String ORG_TALEND_ESB_JOB_SAML_POLICY = "org.talend.esb.job.saml.policy";
    String ORG_TALEND_LIBRARIES = "org.talend.libraries";
    /**
     * Format pattern for String.format with two arguments, e.g. String.format(S_S_JAR, "lib",
     * "1.0") gives "lib-1.0.jar".
     */
    String S_S_JAR = "%s-%s.jar";
    /**
     * SimpleDateFormat-style patterns: this one puts month first, the next year first, and both
     * use HH for a 24-hour clock.
     */
    String PATTERN_MDY = "MM/dd/yyyy HH:mm:ss";
    String PATTERN_YMD = "yyyy-MM-dd HH:mm:ss";
    String CONFIG_STRING = "config";
    String CONTENT = ".content";
    String TDM = "__tdm";
    /**
     * Leading space lets it be appended straight to a name, e.g. "Order" + MICROSERVICE_JAR gives
     * "Order Microservice Jar"; MICROSERVICE_AGGREGATOR has the same leading space.
     */
    String MICROSERVICE_JAR =" Microservice Jar";
    String POM_MICROSERVICE_XML = "pom-microservice.xml";
    String MICROSERVICE_AGGREGATOR = " Microservice Aggregator";
    /**
     * Maven placeholder for the project's own version, resolved at build time like the other
     * ${...} values.
     */
    String PROJECT_VERSION = "${project.version}"; 
    String MIC_SVC = "-MicSvc";
    String SIGNATURE_STRING = "signature";
    String CONFIG_CONTEXTS = "config/contexts/";
    String CONFIG_APPLICATION_PROPERTIES = "config/application.properties"; 
    /**
     * Forward slash used as a path separator inside these string paths regardless of the operating
     * system.
     */
    String APPENDER = "/";
    String TALEND_JOB_PATH = "talend.job.path";
    String LOG4J_XML_STRING = "log4j.xml";
    String LOG4J_XML_PATH = "/log4j.xml";
    String CONFIG_LOG4J2_XML = "config/log4j2.xml";
    String LOG4J2_XML = "/log4j2.xml";
    String LOG4J_ENABLED = "log4jEnabled";
    String LOG4J_CONTENT = "log4jContent";
    String CONFIG_JMX_PROMETHEUS_YAML = "config/jmx-prometheus.yaml"; 
    String JMX_PROMETHEUS_YAML = "jmx-prometheus.yaml";
    String CONFIG_BANNER_TXT = "config/banner.txt";
    String BANNER_TXT = "banner.txt";
    String ARTIFACT_ID_STRING = "artifactId";
    String GROUP_ID_STRING = "groupId";
    String EXCLUDES_STRING = "excludes";
    String EXCLUDE_STRING = "exclude";
    String MAIN_CLASS_STRING = "mainClass";
    String CONFIGURATION_STRING =  "configuration";
    String TALEND_JOB_NAME = "talend.job.name";
    String APP_STRING ="App";
    String TALEND_JOB_FINAL_NAME ="talend.job.finalName";
    String REPACKAGE_STRING = "repackage";
    String C_AMQP_STRING = "cAMQP";
    String OIDC_STRING = "OIDC";
    String USER_STRING = "USER";
    String CONFIG_CLIENTSTORE_JKS = "config/clientstore.jks";
    String CLIENTSTORE_JKS = "clientstore.jks";
    String CONFIG_CLIENT_KEYSTORE_PROPERTIES = "config/clientKeystore.properties";
    String CLIENT_KEYSTORE_PROPERTIES = "clientKeystore.properties";
    String CONFIG_ORG_TALEND_ESB_JOB_CLIENT_CFG = "config/org.talend.esb.job.client.cfg";
    String ORG_TALEND_ESB_JOB_CLIENT_CFG = "org.talend.esb.job.client.cfg";
    String CONFIG_ORG_TALEND_ESB_JOB_CLIENT_STS_CFG = "config/org.talend.esb.job.client.sts.cfg";
    String ORG_TALEND_ESB_JOB_CLIENT_STS_CFG = "org.talend.esb.job.client.sts.cfg";
    String ORG_TALEND_ESB_AUTHORIZATION_PEP_CFG = "org.talend.esb.authorization.pep.cfg";
    String CONFIG_ORG_TALEND_ESB_AUTHORIZATION_PEP_CFG = "config/org.talend.esb.authorization.pep.cfg";
    String CONFIG_ORG_TALEND_ESB_JOB_TOKEN_POLICY = "config/org.talend.esb.job.token.policy";
    String ORG_TALEND_ESB_JOB_TOKEN_POLICY = "org.talend.esb.job.token.policy";
    String CONFIG_ORG_TALEND_ESB_JOB_SERVICE_CFG = "config/org.talend.esb.job.service.cfg";
    String ORG_TALEND_ESB_JOB_SERVICE_CFG = "org.talend.esb.job.service.cfg";
    String CONFIG_USERS_PROPERTIES = "config/users.properties"; 
    String USERS_PROPERTIES = "users.properties";
    String CONFIG_REGISTRY_POLICY_CLIENT_PROPERTIES = "config/registry-policy-client.properties";
    String REGISTRY_POLICY_CLIENT_PROPERTIES = "registry-policy-client.properties";
    String CONFIG_REGISTRY_WSDL_CLIENT_PROPERTIES = "config/registry-wsdl-client.properties";
    String REGISTRY_WSDL_CLIENT_PROPERTIES = "registry-wsdl-client.properties";
    /**
     * Keys written between double underscores, kept in exactly that form so lookups by these
     * strings match.
     */
    String ENABLE_REGISTRY = "__ENABLE_REGISTRY__";
    String USE_AUTHORIZATION = "__USE_AUTHORIZATION__";
    String ENABLE_SECURITY = "__ENABLE_SECURITY__";
    String SECURITY_TYPE = "__SECURITY_TYPE__";
    String CONFIG_CLIENTSTORE_CONDUITS_JKS = "config/clientstore-conduits.jks";
    String CLIENTSTORE_CONDUITS_JKS = "clientstore-conduits.jks";
    String CFG = ".cfg";
    String SERVICE_ACTIVITY_MONITOR = "__SERVICE_ACTIVITY_MONITOR__";
    /**
     * Prefix ending in a hyphen; appending a port name and CFG gives a full path, e.g. prefix +
     * "MyPort" + ".cfg" is "config/org.apache.cxf.http.conduits-MyPort.cfg".
     */
    String CONFIG_ORG_APACHE_CXF_HTTP_CONDUITS = "config/org.apache.cxf.http.conduits-";
    /**
     * Bare name with the literal text PortName where a real port name would go.
     */
    String ORG_APACHE_CXF_HTTP_CONDUITS_PORT_NAME_CFG = "org.apache.cxf.http.conduits-PortName.cfg";
    String PORT_NAME = "__PORT_NAME__";
    String ENABLE_SL = "__ENABLE_SL__";
    String C_SOAP_STRING = "cSOAP";
    String C_REST_STRING = "cREST";
    String CONFIG_SERVICESTORE_JKS = "config/servicestore.jks";
    String SERVICESTORE_JKS = "servicestore.jks";
    String CONFIG_SERVICE_KEYSTORE_PROPERTIES = "config/serviceKeystore.properties";
    String SERVICE_KEYSTORE_PROPERTIES = "serviceKeystore.properties";
    String CONFIG_SERVICESTORE_CONDUITS_JKS = "config/servicestore-conduits.jks";
    String SERVICESTORE_CONDUITS_JKS = "servicestore-conduits.jks";
    String CONFIG_ORG_TALEND_ESB_JOB_OIDC_CFG = "config/org.talend.esb.job.oidc.cfg";
    String ORG_TALEND_ESB_JOB_OIDC_CFG = "org.talend.esb.job.oidc.cfg";
    String OIDC_PASSWORD_GRANT = "OIDC_PASSWORD_GRANT";
    String SAML_STRING = "SAML";
    String BASIC_STRING = "BASIC";
    String AUTH_TYPE = "__AUTH_TYPE__";
    String CONFIG_AGENT_PROPERTIES = "config/agent.properties";
    String AGENT_PROPERTIES = "agent.properties";
    String CONFIG_LOCATOR_PROPERTIES = "config/locator.properties";
    String LOCATOR_PROPERTIES = "locator.properties";
    /**
     * Lowercase string form of a Boolean true, for comparing text values.
     */
    String TRUE = "true";
    String NEED_AUTH = "__NEED_AUTH__";
    String ENABLE_SAM = "__ENABLE_SAM__";
    String SERVICE_LOCATOR = "__SERVICE_LOCATOR__";
    String T_REST_REQUEST_STRING = "tRESTRequest";
    String SELECTED_JOB_NAME = "SELECTED_JOB_NAME";
    String C_TALEND_JOB_STRING = "cTalendJob";
    String TALEND_PROJECT_NAME_LOWERCASE = "talend.project.name.lowercase";
    /**
     * Version text parts: SPLITTER is the hyphen between parts, and the snapshot marker exists
     * both with a leading hyphen and without it.
     */
    String PATCH_STRING = "patch" ;
    String SPLITTER = "-";
    String QUALIFIER_STRING = "QUALIFIER";
    String HYPHEN_SNAPSHOT_STRING = "-SNAPSHOT";
    String SNAPSHOT_STRING = "SNAPSHOT";
    /**
     * Folder paths ending with a slash so a file name can be appended directly; JOBLET_PATH also
     * contains an asterisk before its slash.
     */
    String CODE_PATH = "code/";
    String JOBLET_PATH = "joblets*/";
    String C_JMS_STRING = "cJMS";
    String ESB_METRICS = "ESB_METRICS";
    /**
     * Fragments and prefixes of library artifact names; several end with a hyphen or underscore,
     * so they match only the start of a name up to that separator.
     */
    String LOG4J = "log4j-";
    String ACTIVEMQ_ALL = "activemq-all";
    String SLF4J_LOG4J12 = "slf4j-log4j12";
    String JAVAX_SERVLET_= "javax.servlet_";
    String SPRING_BOOT = "spring-boot";
    String LOGBACK = "logback-";
    String SAPJCO = "sapjco";
    
}
