// Stand-in for the Capacitor updater plugin (bundle status), written from its callers in this app.
package ee.forgr.capacitor_updater;

/**
 * Status of a bundle; SUCCESS is the builtin one's.
 */
public enum BundleStatus {
    SUCCESS, PENDING, ERROR
}
