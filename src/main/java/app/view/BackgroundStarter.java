package app.view;

/**
 * The SDK's background start, which runs once: started turns true when it is scheduled.
 */
public enum BackgroundStarter {
    INSTANCE;

    public static volatile boolean started;
}
