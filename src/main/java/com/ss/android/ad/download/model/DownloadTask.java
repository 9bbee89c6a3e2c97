/*
 * Mutable model of one download request. Callers read it through the DownloadTaskInfo getters. It
 * is filled either by a few chainable setters on the task or by the nested builder. The builder
 * creates a single task up front and writes its protected fields directly. The builder sets only
 * some fields: url, backupUrls, headers, title, listener, jsonParams and several others stay null,
 * false or 0 unless a subclass assigns them. isAllowedDownload is the only getter that computes a
 * value; it passes the JSON parameters and the device id to DownloadValidator.
 */
package com.ss.android.ad.download.model;

import com.ss.android.download.core.config.DownloadConfig;
import com.ss.android.download.core.config.DownloadStatusListener;
import com.ss.android.download.core.model.DownloadTaskInfo;
import com.ss.android.download.core.util.DownloadValidator;
import com.ss.android.socialbase.downloader.depend.DownloadInfo;
import com.ss.android.socialbase.downloader.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Model类，包含下载任务的基本外部参数
 */
public class DownloadTask implements DownloadTaskInfo {
    protected String key;

    protected String tag;
    protected String url;

    protected List<String> backupUrls;

    protected long totalSize;

    /**
     * Defaults to 1. Only the task's own setNetworkType can change it, because the builder has no
     * matching setter.
     */
    protected int networkType = 1;

    /**
     * resumable, allowMobile, autoRetry, notify and cacheable all default to true. The builder can
     * change only resumable and autoRetry.
     */
    protected boolean resumable = true;

    protected boolean allowMobile = true;

    protected boolean autoRetry = true;

    protected boolean notify = true;

    /**
     * Defaults to 2 and cannot be changed by the builder. retryCount is stored separately, and
     * nothing here compares the two.
     */
    protected int maxRetries = 2;

    protected boolean cacheable = true;

    /**
     * Protected, so code outside the package or subclasses obtains instances through
     * DownloadTaskBuilder.
     */
    protected DownloadTask() {

    }

    protected boolean secure;

    protected String host;

    protected String deviceId;

    protected String title;

    protected String desc;

    protected String fileName;

    protected String mimeType;

    protected String referer;

    protected String version;

    protected boolean silent = false;

    protected int priority;

    protected Map<String, String> headers;

    protected JSONObject jsonParams;

    protected JSONObject extra;

    protected List<String> tags;

    /**
     * False by default, so isEnabled returns false unless the builder's setEnabled(true) was
     * called.
     */
    protected boolean enabled;

    protected String filePath;

    protected long startTime;
    protected long endTime;

    protected DownloadConfig config;

    protected DownloadInfo downloadInfo;

    protected String message;

    protected int retryCount;

    /**
     * Has a getter but nothing here sets it, so it stays false unless a subclass assigns it.
     */
    protected boolean finished;

    protected DownloadStatusListener listener;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public DownloadStatusListener getListener() {
        return listener;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public boolean isAllowedDownload() {
        // getJsonParams is converted with JsonUtil.from before the check. jsonParams is assigned
        // nowhere in this class, so it is null here unless a subclass sets it.
        return DownloadValidator.isAllowed(JsonUtil.from(getJsonParams()),getDeviceId());
    }

    @Override
    public int getMaxRetries() {
        return maxRetries;
    }

    @Override
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public boolean isNotify() {
        return notify;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public DownloadTaskInfo withTag(String tag) {
        // Delegates to setTag, so this changes and returns the same task rather than a copy.
        return setTag(tag);
    }

    @Override
    public List<String> getBackupUrls() {
        return backupUrls;
    }

    @Override
    public String getReferer() {
        return referer;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isAllowMobile() {
        return allowMobile;
    }

    @Override
    public boolean isAutoRetry() {
        return autoRetry;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public JSONObject getJsonParams() {
        return jsonParams;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public DownloadConfig getConfig() {
        return config;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns this so calls can be chained, as do the other task setters except setEndTime.
     */
    public DownloadTask setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public DownloadTask setKey(String key) {
        this.key = key;
        return this;
    }

    public DownloadTask setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Returns void, unlike the neighbouring setters, so it cannot sit in the middle of a chain.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public DownloadTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    /**
     * Each setter writes straight into the single task held by this builder. Values stay exactly
     * as passed, with no checks.
     */
    public static final class DownloadTaskBuilder {
        /**
         * Created when the builder is constructed, so one builder always produces one task
         * instance.
         */
        DownloadTask task = new DownloadTask();

        /**
         * Deprecated alias that delegates to withStartTime.
         */
        @Deprecated
        public DownloadTaskBuilder setStartTime(long startTime) {
            return withStartTime(startTime);
        }

        public DownloadTaskBuilder withStartTime(long startTime) {
            task.startTime = startTime;
            return this;
        }

        public DownloadTaskBuilder setEndTime(long endTime) {
            task.endTime = endTime;
            return this;
        }

        public DownloadTaskBuilder setKey(String key) {
            task.key = key;
            return this;
        }

        public DownloadTaskBuilder setHost(String host) {
            task.host = host;
            return this;
        }

        public DownloadTaskBuilder setDeviceId(String deviceId) {
            task.deviceId = deviceId;
            return this;
        }

        public DownloadTaskBuilder setTag(String tag) {
            task.tag = tag;
            return this;
        }

        public DownloadTaskBuilder setMessage(String message) {
            task.message = message;
            return this;
        }

        public DownloadTaskBuilder setResumable(boolean resumable) {
            task.resumable = resumable;
            return this;
        }

        public DownloadTaskBuilder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }

        public DownloadTaskBuilder setMimeType(String mimeType) {
            task.mimeType = mimeType;
            return this;
        }

        public DownloadTaskBuilder setEnabled(boolean enabled) {
            task.enabled = enabled;
            return this;
        }

        public DownloadTaskBuilder setPriority(int priority) {
            task.priority = priority;
            return this;
        }

        public DownloadTaskBuilder setAutoRetry(boolean autoRetry) {
            task.autoRetry = autoRetry;
            return this;
        }

        public DownloadTaskBuilder setSecure(boolean secure) {
            task.secure = secure;
            return this;
        }

        public DownloadTaskBuilder setFilePath(String filePath) {
            task.filePath = filePath;
            return this;
        }

        public DownloadTaskBuilder setRetryCount(int retryCount) {
            task.retryCount = retryCount;
            return this;
        }

        public DownloadTaskBuilder setConfig(DownloadConfig config) {
            task.config = config;
            return this;
        }

        public DownloadTaskBuilder setExtra(JSONObject extra) {
            task.extra = extra;
            return this;
        }

        public DownloadTaskBuilder setDownloadInfo(DownloadInfo info) {
            task.downloadInfo = info;
            return this;
        }

        /**
         * Returns the same instance every time. Builder calls made after build therefore still
         * change a task that has already been handed out.
         */
        public DownloadTask build() {
            return task;
        }
    }

}
