/*
 * Fluent configuration contract for a download. Each with* method takes one collaborator or the
 * URL and returns a DownloadConfigurator, so calls can be chained. apply takes no arguments and
 * ends the chain. All nine with* methods return the interface type itself.
 */
package com.ss.android.download.core;

import androidx.annotation.NonNull;

import com.ss.android.download.core.callback.DownloadHeaderProvider;
import com.ss.android.download.core.callback.DownloadInterceptor;
import com.ss.android.download.core.callback.DownloadListener;
import com.ss.android.download.core.callback.DownloadNotifier;
import com.ss.android.download.core.callback.DownloadRetryPolicy;
import com.ss.android.download.core.callback.DownloadSegmentStrategy;
import com.ss.android.download.core.callback.DownloadSpeedLimiter;
import com.ss.android.download.core.config.DownloadLogger;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public interface DownloadConfigurator {

    DownloadConfigurator withListener(@NonNull DownloadListener listener);

    DownloadConfigurator withNotifier(@NonNull DownloadNotifier notifier);

    DownloadConfigurator withInterceptor(@NonNull DownloadInterceptor interceptor);

    DownloadConfigurator withRetryPolicy(@NonNull DownloadRetryPolicy policy);

    DownloadConfigurator withHeaderProvider(@NonNull DownloadHeaderProvider provider);

    DownloadConfigurator withSpeedLimiter(@NonNull DownloadSpeedLimiter speedLimiter);

    DownloadConfigurator withSegmentStrategy(DownloadSegmentStrategy segmentStrategy);

    DownloadConfigurator withLogger(@NonNull DownloadLogger logger);

    DownloadConfigurator withBuilder(DownloaderBuilder builder);

    DownloadConfigurator withUrl(String url);

    /**
     * Returns void, so a chain of with* calls must end here.
     */
    void apply();

}
