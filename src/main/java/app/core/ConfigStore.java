package app.core;

public final class ConfigStore {

    private static String configName = "ConfigData";

    /**
     * Static field behind the instance accessors; reads 0 until setConfigValue runs.
     */
    private static int configValue = 0;

    public static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {
    }

    public final int getConfigValue() {
        return configValue;
    }

    public final void setConfigValue(int value) {
        configValue = value;
    }

}
