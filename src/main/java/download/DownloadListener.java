package download;

/**
 * Listens to a FileDownload; the download keeps it with its file.
 */
public interface DownloadListener {
}
