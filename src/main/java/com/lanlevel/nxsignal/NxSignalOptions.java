/*
 * Plain holder of the settings read during start: the config string is parsed by the configuration
 * manager, and NxLogger reads outputLoggingToConsole on every log call, so changing that flag
 * later takes effect at once.
 */
package com.lanlevel.nxsignal;

/**
 * The settings given to NxSignal.start: the environment keys the config's server URL maps, and
 * config is the schema JSON.
 */
public class NxSignalOptions {
    /**
     * Stays "prod" unless setEnvironment is called; both flags start false and config has no
     * default value.
     */
    private String environment = "prod";
    private boolean autoTrackLaunchEvents;
    private boolean outputLoggingToConsole;
    private String config;

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public boolean getAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }

    public boolean getOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
