package files;

import java.io.File;

/**
 * Called with a file once it is ready.
 */
public interface FileCallback {
    void onFile(File file);
}
