package download;

import java.io.File;

/**
 * A download: once its file is there, it keeps the file and its listener, and onReady runs.
 */
public final class FileDownload {
    public DownloadListener listener;
    public File file;
    public final Runnable onReady;

    public FileDownload(Runnable onReady) {
        this.onReady = onReady;
    }
}
