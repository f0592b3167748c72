package app.notch;

/** Actions of the update prompt: skip this version, or open the download page. */
public interface NotchSessionActions {
    void saveIgnoredVersion(long versionCode);

    boolean openDownloadPage();
}
