/*
 * Holds the string constants for building microservice Maven projects: assembly descriptor element
 * names, Maven property expressions and keys, paths of files under config/, short identifiers such
 * as tRunJob and cSOAP, double-underscore parameter names, and name prefixes and suffixes. The
 * interface declares only constants, so code reads them statically or by implementing it. No
 * instance or state is involved. Several values are fragments meant for concatenation, so their
 * leading or trailing slashes, hyphens and spaces are part of the contract.
 */
package org.talend.esb.microservice.maven.creator;

public interface CreateMavenConstants {

    /**
     * A Maven expression resolved per artifact. A final name of demo-1.0 with extension jar maps
     * to demo-1.0.jar.
     */
    public static final String FILE_NAME_MAPPING = "${artifact.build.finalName}.${artifact.extension}"; //$NON-NLS-1$

    public static final String OUTPUT_FILE_NAME_MAPPING = "outputFileNameMapping"; //$NON-NLS-1$

    /**
     * Singular and plural element names are separate constants. Maven assembly descriptors nest
     * each include inside includes, and each dependencySet inside dependencySets.
     */
    public static final String INCLUDE_STRING = "include"; //$NON-NLS-1$

    public static final String INCLUDES_STRING = "includes"; //$NON-NLS-1$

    /**
     * The ${} expression form of the TALEND_JOB_NAME key below. Its value follows whatever that
     * property is set to.
     */
    public static final String OUTPUT_DIR= "${talend.job.name}";  //$NON-NLS-1$

    public static final String DEPENDENCY_SET_STRING = "dependencySet"; //$NON-NLS-1$

    public static final String DEPENDENCY_SETS_STRING = "dependencySets"; //$NON-NLS-1$

    public static final String OUTPUT_DIRECTORY_STRING = "outputDirectory"; //$NON-NLS-1$

    public static final String BUNDLE_STRING = "bundle"; //$NON-NLS-1$

    public static final String FILE_SETS_STRING = "fileSets"; //$NON-NLS-1$

    public static final String GENERATE_STRING = "generate"; //$NON-NLS-1$

    /**
     * generate-sources is a standard Maven lifecycle phase name. Unlike GENERATE, it is not a bare
     * goal word.
     */
    public static final String GENERATE_SOURCES_STRING = "generate-sources"; //$NON-NLS-1$

    public static final String FEATURE_HELPER_STRING = "feature-helper"; //$NON-NLS-1$

    public static final String SKIP_STRING = "skip"; //$NON-NLS-1$

    /**
     * Ends in a colon, so it works as a prefix. For example, PROCESS + "x" gives "PROCESS:x".
     */
    public static final String PROCESS = "PROCESS:"; //$NON-NLS-1$

    public static final String T_RUN_JOB = "tRunJob"; //$NON-NLS-1$

    /**
     * Unlike PROJECT_VERSION, this expression refers to the bare version property, not
     * project.version.
     */
    public static final String VERSION = "${version}"; //$NON-NLS-1$

    /**
     * Slashes on both sides let it sit between path segments without extra separators.
     */
    public static final String MICROSERVICE = "/microservice/"; //$NON-NLS-1$

    /**
     * Config entries from here on mostly come in pairs: a config/ path and the bare file name that
     * is its last segment. For example, config/org.talend.esb.job.saml.authz.policy pairs with
     * org.talend.esb.job.saml.authz.policy. Change both together.
     */
    public static final String CONFIG_ORG_TALEND_ESB_JOB_SAML_AUTHZ_POLICY = "config/org.talend.esb.job.saml.authz.policy"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_SAML_AUTHZ_POLICY = "org.talend.esb.job.saml.authz.policy"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_SAML_POLICY = "config/org.talend.esb.job.saml.policy"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_SAML_POLICY = "org.talend.esb.job.saml.policy"; //$NON-NLS-1$

    public static final String ORG_TALEND_LIBRARIES = "org.talend.libraries"; //$NON-NLS-1$

    /**
     * A String.format pattern with two arguments. For example, demo and 1.0 give demo-1.0.jar.
     */
    public final static String S_S_JAR = "%s-%s.jar";

    /**
     * Month, day, year with a 24-hour clock (HH). PATTERN_YMD has the same time part and differs
     * only in date order.
     */
    public final static String PATTERN_MDY = "MM/dd/yyyy HH:mm:ss";

    public final static String PATTERN_YMD = "yyyy-MM-dd HH:mm:ss";

    public static final String CONFIG_STRING = "config"; //$NON-NLS-1$

    public static final String CONTENT = ".content"; //$NON-NLS-1$

    public static final String TDM = "__tdm"; //$NON-NLS-1$

    /**
     * Begins with a space so it can be appended straight to a name. For example, "demo" +
     * MICROSERVICE_JAR gives "demo Microservice Jar". MICROSERVICE_AGGREGATOR works the same way.
     */
    public static final String MICROSERVICE_JAR = " Microservice Jar"; //$NON-NLS-1$

    public static final String POM_MICROSERVICE_XML = "pom-microservice.xml"; //$NON-NLS-1$

    public static final String MICROSERVICE_AGGREGATOR = " Microservice Aggregator"; //$NON-NLS-1$

    public static final String PROJECT_VERSION = "${project.version}"; //$NON-NLS-1$

    /**
     * Hyphen-led suffix. For example, demo + MIC_SVC gives demo-MicSvc.
     */
    public static final String MIC_SVC = "-MicSvc"; //$NON-NLS-1$

    public static final String SIGNATURE_STRING = "signature"; //$NON-NLS-1$

    /**
     * The trailing slash makes this a folder prefix. A file name is appended directly, as in
     * config/contexts/ + Default.properties.
     */
    public static final String CONFIG_CONTEXTS = "config/contexts/"; //$NON-NLS-1$

    public static final String CONFIG_APPLICATION_PROPERTIES = "config/application.properties"; //$NON-NLS-1$

    public static final String APPENDER = "/"; //$NON-NLS-1$

    public static final String TALEND_JOB_PATH = "talend.job.path"; //$NON-NLS-1$

    public static final String LOG4J_XML_STRING = "log4j.xml"; //$NON-NLS-1$

    /**
     * The bare log4j forms here start with a slash, unlike LOG4J_XML_STRING and the config/ forms.
     */
    public static final String LOG4J_XML_PATH = "/log4j.xml"; //$NON-NLS-1$

    public static final String CONFIG_LOG4J2_XML = "config/log4j2.xml"; //$NON-NLS-1$

    public static final String LOG4J2_XML = "/log4j2.xml"; //$NON-NLS-1$

    /**
     * Camel-case keys, unlike the dotted property keys such as talend.job.path.
     */
    public static final String LOG4J_ENABLED = "log4jEnabled"; //$NON-NLS-1$

    public static final String LOG4J_CONTENT = "log4jContent"; //$NON-NLS-1$

    public static final String CONFIG_JMX_PROMETHEUS_YAML = "config/jmx-prometheus.yaml"; //$NON-NLS-1$

    public static final String JMX_PROMETHEUS_YAML = "jmx-prometheus.yaml"; //$NON-NLS-1$

    public static final String CONFIG_BANNER_TXT = "config/banner.txt"; //$NON-NLS-1$

    public static final String BANNER_TXT = "banner.txt"; //$NON-NLS-1$

    public static final String ARTIFACT_ID_STRING = "artifactId"; //$NON-NLS-1$

    public static final String GROUP_ID_STRING = "groupId"; //$NON-NLS-1$

    public static final String EXCLUDES_STRING = "excludes"; //$NON-NLS-1$

    public static final String EXCLUDE_STRING = "exclude"; //$NON-NLS-1$

    public static final String MAIN_CLASS_STRING = "mainClass"; //$NON-NLS-1$

    public static final String CONFIGURATION_STRING = "configuration"; //$NON-NLS-1$

    /**
     * The key that OUTPUT_DIR wraps as ${talend.job.name}.
     */
    public static final String TALEND_JOB_NAME = "talend.job.name"; //$NON-NLS-1$

    public static final String APP_STRING = "App"; //$NON-NLS-1$

    public static final String TALEND_JOB_FINAL_NAME = "talend.job.finalName"; //$NON-NLS-1$

    public static final String REPACKAGE_STRING = "repackage"; //$NON-NLS-1$

    public static final String C_AMQP_STRING = "cAMQP"; //$NON-NLS-1$

    /**
     * OIDC_PASSWORD_GRANT also starts with OIDC, so a prefix test against this value matches both.
     * An exact comparison matches only this one.
     */
    public static final String OIDC_STRING = "OIDC"; //$NON-NLS-1$

    public static final String USER_STRING = "USER"; //$NON-NLS-1$

    public static final String CONFIG_CLIENTSTORE_JKS = "config/clientstore.jks"; //$NON-NLS-1$

    public static final String CLIENTSTORE_JKS = "clientstore.jks"; //$NON-NLS-1$

    public static final String CONFIG_CLIENT_KEYSTORE_PROPERTIES = "config/clientKeystore.properties"; //$NON-NLS-1$

    public static final String CLIENT_KEYSTORE_PROPERTIES = "clientKeystore.properties"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_CLIENT_CFG = "config/org.talend.esb.job.client.cfg"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_CLIENT_CFG = "org.talend.esb.job.client.cfg"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_CLIENT_STS_CFG = "config/org.talend.esb.job.client.sts.cfg"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_CLIENT_STS_CFG = "org.talend.esb.job.client.sts.cfg"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_AUTHORIZATION_PEP_CFG = "org.talend.esb.authorization.pep.cfg"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_AUTHORIZATION_PEP_CFG = "config/org.talend.esb.authorization.pep.cfg"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_TOKEN_POLICY = "config/org.talend.esb.job.token.policy"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_TOKEN_POLICY = "org.talend.esb.job.token.policy"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_SERVICE_CFG = "config/org.talend.esb.job.service.cfg"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_SERVICE_CFG = "org.talend.esb.job.service.cfg"; //$NON-NLS-1$

    public static final String CONFIG_USERS_PROPERTIES = "config/users.properties"; //$NON-NLS-1$

    public static final String USERS_PROPERTIES = "users.properties"; //$NON-NLS-1$

    public static final String CONFIG_REGISTRY_POLICY_CLIENT_PROPERTIES = "config/registry-policy-client.properties"; //$NON-NLS-1$

    public static final String REGISTRY_POLICY_CLIENT_PROPERTIES = "registry-policy-client.properties"; //$NON-NLS-1$

    public static final String CONFIG_REGISTRY_WSDL_CLIENT_PROPERTIES = "config/registry-wsdl-client.properties"; //$NON-NLS-1$

    public static final String REGISTRY_WSDL_CLIENT_PROPERTIES = "registry-wsdl-client.properties"; //$NON-NLS-1$

    /**
     * The __NAME__ values here and below are complete literals with their underscores, not
     * patterns.
     */
    public static final String ENABLE_REGISTRY = "__ENABLE_REGISTRY__"; //$NON-NLS-1$

    public static final String USE_AUTHORIZATION = "__USE_AUTHORIZATION__"; //$NON-NLS-1$

    public static final String ENABLE_SECURITY = "__ENABLE_SECURITY__"; //$NON-NLS-1$

    public static final String SECURITY_TYPE = "__SECURITY_TYPE__"; //$NON-NLS-1$

    public static final String CONFIG_CLIENTSTORE_CONDUITS_JKS = "config/clientstore-conduits.jks"; //$NON-NLS-1$

    public static final String CLIENTSTORE_CONDUITS_JKS = "clientstore-conduits.jks"; //$NON-NLS-1$

    /**
     * Together with CONFIG_ORG_APACHE_CXF_HTTP_CONDUITS, it builds per-port file paths. For
     * example, the prefix + "Port" + CFG gives config/org.apache.cxf.http.conduits-Port.cfg.
     */
    public static final String CFG = ".cfg"; //$NON-NLS-1$

    public static final String SERVICE_ACTIVITY_MONITOR = "__SERVICE_ACTIVITY_MONITOR__"; //$NON-NLS-1$

    /**
     * Ends in a hyphen. The bare form at ORG_APACHE_CXF_HTTP_CONDUITS_PORT_NAME_CFG shows the
     * shape, with PortName in the variable slot.
     */
    public static final String CONFIG_ORG_APACHE_CXF_HTTP_CONDUITS = "config/org.apache.cxf.http.conduits-"; //$NON-NLS-1$

    public static final String ORG_APACHE_CXF_HTTP_CONDUITS_PORT_NAME_CFG = "org.apache.cxf.http.conduits-PortName.cfg"; //$NON-NLS-1$

    public static final String PORT_NAME = "__PORT_NAME__"; //$NON-NLS-1$

    public static final String ENABLE_SL = "__ENABLE_SL__"; //$NON-NLS-1$

    public static final String C_SOAP_STRING = "cSOAP"; //$NON-NLS-1$

    public static final String C_REST_STRING = "cREST"; //$NON-NLS-1$

    public static final String CONFIG_SERVICESTORE_JKS = "config/servicestore.jks"; //$NON-NLS-1$

    public static final String SERVICESTORE_JKS = "servicestore.jks"; //$NON-NLS-1$

    public static final String CONFIG_SERVICE_KEYSTORE_PROPERTIES = "config/serviceKeystore.properties"; //$NON-NLS-1$

    public static final String SERVICE_KEYSTORE_PROPERTIES = "serviceKeystore.properties"; //$NON-NLS-1$

    public static final String CONFIG_SERVICESTORE_CONDUITS_JKS = "config/servicestore-conduits.jks"; //$NON-NLS-1$

    public static final String SERVICESTORE_CONDUITS_JKS = "servicestore-conduits.jks"; //$NON-NLS-1$

    public static final String CONFIG_ORG_TALEND_ESB_JOB_OIDC_CFG = "config/org.talend.esb.job.oidc.cfg"; //$NON-NLS-1$

    public static final String ORG_TALEND_ESB_JOB_OIDC_CFG = "org.talend.esb.job.oidc.cfg"; //$NON-NLS-1$

    public static final String OIDC_PASSWORD_GRANT = "OIDC_PASSWORD_GRANT"; //$NON-NLS-1$

    public static final String SAML_STRING = "SAML"; //$NON-NLS-1$

    public static final String BASIC_STRING = "BASIC"; //$NON-NLS-1$

    public static final String AUTH_TYPE = "__AUTH_TYPE__"; //$NON-NLS-1$

    public static final String CONFIG_AGENT_PROPERTIES = "config/agent.properties"; //$NON-NLS-1$

    public static final String AGENT_PROPERTIES = "agent.properties"; //$NON-NLS-1$

    public static final String CONFIG_LOCATOR_PROPERTIES = "config/locator.properties"; //$NON-NLS-1$

    public static final String LOCATOR_PROPERTIES = "locator.properties"; //$NON-NLS-1$

    /**
     * Lower case, the same text as Boolean.toString(true).
     */
    public static final String TRUE = "true"; //$NON-NLS-1$

    public static final String NEED_AUTH = "__NEED_AUTH__"; //$NON-NLS-1$

    public static final String ENABLE_SAM = "__ENABLE_SAM__"; //$NON-NLS-1$

    public static final String SERVICE_LOCATOR = "__SERVICE_LOCATOR__"; //$NON-NLS-1$

    public static final String T_REST_REQUEST_STRING = "tRESTRequest"; //$NON-NLS-1$
    
    public static final String SELECTED_JOB_NAME = "SELECTED_JOB_NAME"; //$NON-NLS-1$

    public static final String C_TALEND_JOB_STRING = "cTalendJob"; //$NON-NLS-1$

    /**
     * A dotted property key, like TALEND_JOB_NAME and TALEND_JOB_FINAL_NAME.
     */
    public static final String TALEND_PROJECT_NAME_LOWERCASE = "talend.project.name.lowercase"; //$NON-NLS-1$

    public static final String PATCH_STRING = "patch"; //$NON-NLS-1$

    public static final String SPLITTER = "-"; //$NON-NLS-1$

    public static final String QUALIFIER_STRING = "QUALIFIER"; //$NON-NLS-1$

    /**
     * Includes its hyphen, so "1.0" + HYPHEN_SNAPSHOT_STRING gives "1.0-SNAPSHOT". SNAPSHOT_STRING
     * below has no hyphen.
     */
    public static final String HYPHEN_SNAPSHOT_STRING = "-SNAPSHOT"; //$NON-NLS-1$

    public static final String SNAPSHOT_STRING = "SNAPSHOT"; //$NON-NLS-1$

    /**
     * The trailing slash marks a folder prefix for appending entry names.
     */
    public static final String CODE_PATH = "code/"; //$NON-NLS-1$

    /**
     * Contains the * wildcard, so it matches joblets followed by any text before the slash. It
     * works as a pattern rather than a fixed path.
     */
    public static final String JOBLET_PATH = "joblets*/";

    public static final String C_JMS_STRING = "cJMS"; //$NON-NLS-1$

    public static final String ESB_METRICS = "ESB_METRICS"; //$NON-NLS-1$

    /**
     * The trailing hyphen makes it a name prefix. It matches log4j-core but not log4j alone.
     */
    public static final String LOG4J = "log4j-"; //$NON-NLS-1$

    public static final String ACTIVEMQ_ALL = "activemq-all"; //$NON-NLS-1$

    /**
     * A full artifact id, not a prefix like LOG4J and LOGBACK.
     */
    public static final String SLF4J_LOG4J12 = "slf4j-log4j12"; //$NON-NLS-1$

    /**
     * Ends in an underscore. It differs from JAVAX_SERVLET_API in MavenPropertiesConstants, which
     * is javax.servlet-api.
     */
    public static final String JAVAX_SERVLET_ = "javax.servlet_"; //$NON-NLS-1$

    /**
     * With its hyphen, it is a leading part of both logback-classic and logback-core from
     * MavenPropertiesConstants.
     */
    public static final String LOGBACK = "logback-"; //$NON-NLS-1$

}
