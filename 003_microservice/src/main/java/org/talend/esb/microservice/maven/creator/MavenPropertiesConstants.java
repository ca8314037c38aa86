/*
 * Holds plain string constants for building microservice Maven projects. Most are artifact ids
 * given without group id or version. There are also two underscore-separated keys and one group
 * id. The interface declares nothing but constants and has no state. Consumers read the strings by
 * name, so the string value is what any comparison or generated output depends on, whatever the
 * constant is called.
 */
package org.talend.esb.microservice.maven.creator;

public interface MavenPropertiesConstants {

    /**
     * This key and MODEL_VERSION are underscore-separated keys, not artifact ids like the
     * hyphenated values that follow.
     */
    public static final String LOG4J_VERSION = "log4j_version"; //$NON-NLS-1$

    public static final String MODEL_VERSION = "model_version"; //$NON-NLS-1$

    /**
     * Values from here are artifact ids alone. Where a group id is needed, it has to come from
     * another constant, as with CH_QOS_LOGBACK.
     */
    public static final String ACTIVEMQ_PROTOBUF = "activemq-protobuf"; //$NON-NLS-1$

    public static final String CAMEL_ACTIVEMQ = "camel-activemq"; //$NON-NLS-1$

    public static final String CAMEL_CORE = "camel-core"; //$NON-NLS-1$

    public static final String CAMEL_JMS = "camel-jms"; //$NON-NLS-1$

    public static final String CAMEL_SPRING = "camel-spring"; //$NON-NLS-1$

    public static final String COMMONS_BEANUTILS = "commons-beanutils"; //$NON-NLS-1$

    /**
     * Pairs such as commons-beanutils and commons-beanutils-core, hawtbuf and hawtbuf-proto,
     * leveldb and leveldb-api share a leading part but are separate ids. A prefix test on the
     * shorter one also matches the longer one.
     */
    public static final String COMMONS_BEANUTILS_CORE = "commons-beanutils-core"; //$NON-NLS-1$

    public static final String COMMONS_CODEC = "commons-codec"; //$NON-NLS-1$

    public static final String COMMONS_COLLECTIONS = "commons-collections"; //$NON-NLS-1$

    public static final String COMMONS_CONFIGURATION = "commons-configuration"; //$NON-NLS-1$

    public static final String COMMONS_DIGESTER = "commons-digester"; //$NON-NLS-1$

    public static final String COMMONS_LANG = "commons-lang"; //$NON-NLS-1$

    public static final String COMMONS_LOGGING = "commons-logging"; //$NON-NLS-1$

    public static final String COMMONS_NET = "commons-net"; //$NON-NLS-1$

    public static final String COMMONS_POOL2 = "commons-pool2"; //$NON-NLS-1$

    public static final String GUAVA = "guava"; //$NON-NLS-1$

    public static final String HADOOP_CORE = "hadoop-core"; //$NON-NLS-1$

    public static final String HAWTBUF = "hawtbuf"; //$NON-NLS-1$

    public static final String HAWTBUF_PROTO = "hawtbuf-proto"; //$NON-NLS-1$

    public static final String HAWTDISPATCH = "hawtdispatch"; //$NON-NLS-1$

    /**
     * The Scala binary version 2.11 is part of the id, so a build for another Scala version has a
     * different string.
     */
    public static final String HAWTDISPATCH_SCALA_2_11 = "hawtdispatch-scala-2.11"; //$NON-NLS-1$

    public static final String HAWTDISPATCH_TRANSPORT = "hawtdispatch-transport"; //$NON-NLS-1$

    public static final String HAWTJNI_RUNTIME = "hawtjni-runtime"; //$NON-NLS-1$

    public static final String HTTPCLIENT = "httpclient"; //$NON-NLS-1$

    public static final String HTTPCORE = "httpcore"; //$NON-NLS-1$

    public static final String JACKSON_ANNOTATIONS = "jackson-annotations"; //$NON-NLS-1$

    public static final String JACKSON_CORE = "jackson-core"; //$NON-NLS-1$

    public static final String JACKSON_DATABIND = "jackson-databind"; //$NON-NLS-1$

    public static final String JAXB_CORE = "jaxb-core"; //$NON-NLS-1$

    public static final String JAXB_IMPL = "jaxb-impl"; //$NON-NLS-1$

    public static final String JETTY_ALL = "jetty-all"; //$NON-NLS-1$

    public static final String LEVELDB = "leveldb"; //$NON-NLS-1$

    public static final String LEVELDB_API = "leveldb-api"; //$NON-NLS-1$

    public static final String LEVELDBJNI = "leveldbjni"; //$NON-NLS-1$

    public static final String MQTT_CLIENT = "mqtt-client"; //$NON-NLS-1$

    public static final String PROTON_J = "proton-j"; //$NON-NLS-1$

    public static final String SCALA_LIBRARY = "scala-library"; //$NON-NLS-1$

    public static final String SNAPPY = "snappy"; //$NON-NLS-1$

    public static final String SNAPPY_JAVA = "snappy-java"; //$NON-NLS-1$

    public static final String SPRING_AOP = "spring-aop"; //$NON-NLS-1$

    public static final String SPRING_BEANS = "spring-beans"; //$NON-NLS-1$

    public static final String SPRING_CONTEXT = "spring-context"; //$NON-NLS-1$

    public static final String SPRING_CORE = "spring-core"; //$NON-NLS-1$

    public static final String SPRING_EXPRESSION = "spring-expression"; //$NON-NLS-1$

    public static final String SPRING_JMS = "spring-jms"; //$NON-NLS-1$

    public static final String SPRING_MESSAGING = "spring-messaging"; //$NON-NLS-1$

    public static final String SPRING_TX = "spring-tx"; //$NON-NLS-1$

    public static final String XBEAN_SPRING = "xbean-spring"; //$NON-NLS-1$

    public static final String XMLPULL = "xmlpull"; //$NON-NLS-1$

    public static final String XPP3_MIN = "xpp3_min"; //$NON-NLS-1$

    public static final String XSTREAM = "xstream"; //$NON-NLS-1$

    public static final String GERONIMO_JTA_1_0_1B_SPEC = "geronimo-jta_1.0.1B_spec"; //$NON-NLS-1$

    /**
     * geronimo-jta is a leading part of geronimo-jta_1.0.1B_spec above. An exact comparison tells
     * them apart, but a prefix comparison does not.
     */
    public static final String GERONIMO_JTA = "geronimo-jta"; //$NON-NLS-1$

    public static final String SLF4J_API = "slf4j-api"; //$NON-NLS-1$

    /**
     * The ActiveMQ ids from activemq-client to activemq-stomp all start with activemq-, which also
     * covers ACTIVEMQ_PROTOBUF and ACTIVEMQ_ALL in CreateMavenConstants.
     */
    public static final String ACTIVEMQ_CLIENT = "activemq-client"; //$NON-NLS-1$

    public static final String ACTIVEMQ_BROKER = "activemq-broker"; //$NON-NLS-1$

    public static final String ACTIVEMQ_KAHADB_STORE = "activemq-kahadb-store"; //$NON-NLS-1$

    public static final String ACTIVEMQ_AMQP = "activemq-amqp"; //$NON-NLS-1$

    public static final String ACTIVEMQ_HTTP = "activemq-http"; //$NON-NLS-1$

    public static final String ACTIVEMQ_JDBC_STORE = "activemq-jdbc-store"; //$NON-NLS-1$

    public static final String ACTIVEMQ_MQTT = "activemq-mqtt"; //$NON-NLS-1$

    public static final String ACTIVEMQ_STOMP = "activemq-stomp"; //$NON-NLS-1$

    public static final String GERONIMO_J2EE_MANAGEMENT_1_1_SPEC = "geronimo-j2ee-management_1.1_spec"; //$NON-NLS-1$

    public static final String JACKSON_DATATYPE_JDK8 = "jackson-datatype-jdk8"; //$NON-NLS-1$

    public static final String JACKSON_DATATYPE_JSR310 = "jackson-datatype-jsr310"; //$NON-NLS-1$

    public static final String SPRING_BOOT_STARTER_WEB = "spring-boot-starter-web"; //$NON-NLS-1$

    public static final String TOMCAT_EMBED_CORE = "tomcat-embed-core"; //$NON-NLS-1$

    public static final String TOMCAT_EMBED_EL = "tomcat-embed-el"; //$NON-NLS-1$

    public static final String TOMCAT_EMBED_WEBSOCKET = "tomcat-embed-websocket"; //$NON-NLS-1$

    public static final String TOMCAT_EMBED_JASPER = "tomcat-embed-jasper"; //$NON-NLS-1$

    /**
     * Hyphenated javax.servlet-api, which is a different string from JAVAX_SERVLET_ in
     * CreateMavenConstants.
     */
    public static final String JAVAX_SERVLET_API = "javax.servlet-api"; //$NON-NLS-1$

    public static final String JOLOKIA_CORE = "jolokia-core"; //$NON-NLS-1$

    public static final String CXF_RT_MANAGEMENT = "cxf-rt-management"; //$NON-NLS-1$

    public static final String STAX2_API = "stax2-api"; //$NON-NLS-1$

    public static final String WOODSTOX_CORE = "woodstox-core"; //$NON-NLS-1$

    /**
     * The four jetty ids here share the jetty- prefix with JETTY_ALL above, so a prefix test on
     * jetty- matches all five.
     */
    public static final String JETTY_UTIL = "jetty-util"; //$NON-NLS-1$

    public static final String JETTY_SERVER = "jetty-server"; //$NON-NLS-1$

    public static final String JETTY_IO = "jetty-io"; //$NON-NLS-1$

    public static final String JETTY_HTTP = "jetty-http"; //$NON-NLS-1$

    public static final String MICROMETER_REGISTRY_PROMETHEUS = "micrometer-registry-prometheus"; //$NON-NLS-1$

    /**
     * The value is just collector. Any match uses this string, not the constant's name.
     */
    public static final String PROMEHEUS_JMX_COLLECTOR = "collector"; //$NON-NLS-1$

    public static final String SPRING_BOOT_STARTER_SECURITY = "spring-boot-starter-security"; //$NON-NLS-1$

    public static final String ZOOKEEPER_JUTE = "zookeeper-jute"; //$NON-NLS-1$

    public static final String CXF_RT_FEATURES_METRICS = "cxf-rt-features-metrics"; //$NON-NLS-1$

    public static final String METRICS_CORE = "metrics-core"; //$NON-NLS-1$

    public static final String METRICS_JMX = "metrics-jmx"; //$NON-NLS-1$

    /**
     * The value is java-support. As with PROMEHEUS_JMX_COLLECTOR, only this string takes part in
     * matching.
     */
    public static final String NET_SHIBBOLETH_UTILITIES_JAVA_SUPPORT = "java-support"; //$NON-NLS-1$

    public static final String TESB_XACML_RT = "tesb-xacml-rt"; //$NON-NLS-1$

    public static final String SAMENABLING_POLICY = "samenabling-policy"; //$NON-NLS-1$

    public static final String COMPRESSION_POLICY = "compression-policy"; //$NON-NLS-1$

    public static final String CORRELATIONID_POLICY = "correlationid-policy"; //$NON-NLS-1$

    public static final String TRANSFORMATION_POLICY = "transformation-policy"; //$NON-NLS-1$

    public static final String VALIDATION_POLICY = "validation-policy"; //$NON-NLS-1$

    public static final String REGISTRY_WSDL_CLIENT = "registry-wsdl-client"; //$NON-NLS-1$

    public static final String REGISTRY_POLICY_CLIENT = "registry-policy-client"; //$NON-NLS-1$

    /**
     * Holds jakarta.jms-api. Comparisons and generated output see this value.
     */
    public static final String JAVAX_JMS_API = "jakarta.jms-api"; //$NON-NLS-1$

    public static final String CAMEL_SPRING_BOOT = "camel-spring-boot"; //$NON-NLS-1$

    public static final String SNAKE_YAML = "snakeyaml"; //$NON-NLS-1$

    /**
     * spring-boot-starter is a leading part of every spring-boot-starter-* id in this file, so an
     * exact comparison is needed to pick out this one alone.
     */
    public static final String SPRING_BOOT_STARTER = "spring-boot-starter"; //$NON-NLS-1$

    public static final String SPRING_BOOT_STARTER_LOGGING = "spring-boot-starter-logging"; //$NON-NLS-1$

    public static final String SPRING_BOOT_STARTER_ACTUATOR = "spring-boot-starter-actuator"; //$NON-NLS-1$

    /**
     * A plugin artifact id rather than a library. MAVEN_DEPLOY_PLUGIN below is another.
     */
    public static final String SPRING_BOOT_MAVEN_PLUGIN = "spring-boot-maven-plugin"; //$NON-NLS-1$

    /**
     * A group id, not an artifact id. logback-classic and logback-core, which follow, are
     * artifacts under it.
     */
    public static final String CH_QOS_LOGBACK = "ch.qos.logback"; //$NON-NLS-1$

    /**
     * Both logback ids start with logback-, so the LOGBACK prefix in CreateMavenConstants matches
     * each of them.
     */
    public static final String LOGBACK_CLASSIC = "logback-classic"; //$NON-NLS-1$

    public static final String LOGBACK_CORE = "logback-core"; //$NON-NLS-1$

    public static final String SPRING_BOOT_STARTER_LOG4J2 = "spring-boot-starter-log4j2"; //$NON-NLS-1$

    /**
     * reload4j is the last segment of slf4j-reload4j but not its start, so a prefix test on
     * reload4j matches only itself.
     */
    public static final String RELOAD4J = "reload4j"; //$NON-NLS-1$

    public static final String SLF4J_RELOAD4J = "slf4j-reload4j"; //$NON-NLS-1$

    /**
     * Like SLF4J_API and SLF4J_RELOAD4J, these two bridge ids contain slf4j. Only slf4j-api and
     * slf4j-reload4j start with it.
     */
    public static final String JCL_OVER_SLF4J = "jcl-over-slf4j"; //$NON-NLS-1$

    public static final String JUL_TO_SLF4J = "jul-to-slf4j"; //$NON-NLS-1$

    /**
     * A plugin id like SPRING_BOOT_MAVEN_PLUGIN. It is the last constant, so new entries go here.
     */
    public static final String MAVEN_DEPLOY_PLUGIN = "maven-deploy-plugin"; //$NON-NLS-1$

}
