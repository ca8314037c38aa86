// Stand-in for the host workbench's module registry: the modules the host example declared.
package org.talend.librariesmanager.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.general.ModuleNeeded;

public final class ModulesNeededProvider {

    private static final Map<String, List<ModuleNeeded>> COMPONENT_MODULES = new HashMap<>();

    private static final List<ModuleNeeded> METRICS_MODULES = new ArrayList<>();

    private static ModuleNeeded metricsDataConsumption;

    private static ModuleNeeded metricsBoot;

    private static ModuleNeeded metricsJavaAssist;

    private ModulesNeededProvider() {
    }

    public static void addModulesNeeded(String componentName, ModuleNeeded module) {
        COMPONENT_MODULES.computeIfAbsent(componentName, c -> new ArrayList<>()).add(module);
    }

    /** Declares the metrics modules: the whole set, then the data-consumption, boot and javassist ones. */
    public static void setTalendMetricsModules(List<ModuleNeeded> modules, ModuleNeeded dataConsumption,
            ModuleNeeded boot, ModuleNeeded javaAssist) {
        METRICS_MODULES.clear();
        METRICS_MODULES.addAll(modules);
        metricsDataConsumption = dataConsumption;
        metricsBoot = boot;
        metricsJavaAssist = javaAssist;
    }

    public static List<ModuleNeeded> getModulesNeeded(String componentName) {
        return COMPONENT_MODULES.getOrDefault(componentName, new ArrayList<>());
    }

    public static List<ModuleNeeded> getTalendMetricsModules() {
        return new ArrayList<>(METRICS_MODULES);
    }

    public static ModuleNeeded getTalendMetricsOSGiDataConsumptionModule() {
        return metricsDataConsumption;
    }

    public static ModuleNeeded getTalendMetricsBootModule() {
        return metricsBoot;
    }

    public static ModuleNeeded getTalendMetricsJavaAssistModule() {
        return metricsJavaAssist;
    }
}
