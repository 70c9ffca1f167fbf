// Stand-in for the Firebase common library's FirebaseCommonRegistrar, written from its callers here.
package com.google.firebase;

/**
 * safeValue makes a name (such as an installer package) safe as a version value: spaces and slashes become '_'.
 */
public final class FirebaseCommonRegistrar {

    public static String safeValue(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }
}
