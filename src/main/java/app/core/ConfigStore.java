/*
 * Holds a process-wide integer in a public static field, reachable directly or through static
 * accessors; INSTANCE itself carries no state.
 */
package app.core;

public final class ConfigStore {

    private static String configName = "ConfigData";

    public static int configValue = 0;

    public static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {
    }

    public static int getConfigValue() {
        return configValue;
    }

    public static void setConfigValue(int value) {
        configValue = value;
    }

}
