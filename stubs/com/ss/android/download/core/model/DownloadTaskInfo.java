/* Stand-in for the downloader SDK (not the real SDK): only the members this project calls. */
package com.ss.android.download.core.model;

import com.ss.android.download.core.config.DownloadConfig;
import com.ss.android.download.core.config.DownloadStatusListener;
import com.ss.android.socialbase.downloader.depend.DownloadInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters of a download task.
 */
public interface DownloadTaskInfo {

    int getPriority();

    DownloadStatusListener getListener();

    boolean isEnabled();

    DownloadInfo getDownloadInfo();

    boolean isAllowedDownload();

    int getMaxRetries();

    int getNetworkType();

    String getTitle();

    String getDesc();

    boolean isNotify();

    boolean isFinished();

    boolean isCacheable();

    DownloadTaskInfo withTag(String tag);

    List<String> getBackupUrls();

    String getReferer();

    long getStartTime();

    String getUrl();

    long getTotalSize();

    long getEndTime();

    String getHost();

    String getDeviceId();

    Map<String, String> getHeaders();

    boolean isAllowMobile();

    boolean isAutoRetry();

    boolean isSilent();

    String getTag();

    String getVersion();

    JSONObject getJsonParams();

    boolean isSecure();

    int getRetryCount();

    String getMessage();

    boolean isResumable();

    String getFilePath();

    String getFileName();

    String getMimeType();

    DownloadConfig getConfig();

    List<String> getTags();

    JSONObject getExtra();

    String getKey();
}
