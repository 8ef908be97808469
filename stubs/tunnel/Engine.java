package tunnel;

/**
 * Stand-in for the tunnel engine that carries the VPN's traffic, outside code that can't be had
 * here. It checks what it is given and keeps the running config, but moves no packets. start and
 * reload answer "" on success, else the error's text.
 */
public final class Engine {
    private String config;

    public synchronized String start(int fd, String config, String homeDir, String logLevel, String logFile) {
        return use(config);
    }

    public synchronized String reload(String config) {
        return this.config == null ? "engine is not started" : use(config);
    }

    public synchronized void stop() {
        config = null;
    }

    private String use(String config) {
        if (config.isBlank()) {
            return "config is empty";
        }
        this.config = config;
        return "";
    }
}
