/*
 * Mutable launch values; of these fields, only code is read here.
 */
package app.launcher;

public final class LaunchConfig {
    public int code;
    public String action;
    public String url;
    public String message;
    public String title;
}
