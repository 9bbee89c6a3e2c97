/*
 * Checks what DownloadTask.DownloadTaskBuilder sets on a task and which defaults it keeps when a
 * setter is not called. It also checks that building again returns the same object, and that a
 * download is allowed only when a device id is given.
 */
package com.ss.android.ad.download.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadTaskTest {

    @Test
    public void builderSetsFieldsAndKeepsDefaults() {
        DownloadTask.DownloadTaskBuilder builder = new DownloadTask.DownloadTaskBuilder()
                .setKey("k").setFileName("a.apk").setResumable(false).setRetryCount(1).setStartTime(5);
        DownloadTask task = builder.build();

        assertEquals("k", task.getKey());
        assertEquals("a.apk", task.getFileName());
        assertFalse(task.isResumable());
        assertEquals(1, task.getRetryCount());
        assertEquals(5, task.getStartTime());
        // None of these values were set on the builder, so they show the defaults: network type 1
        // and max retries 2.
        assertEquals(1, task.getNetworkType());
        assertEquals(2, task.getMaxRetries());
        assertTrue(task.isAllowMobile() && task.isAutoRetry() && task.isNotify() && task.isCacheable());
        assertFalse(task.isSilent());
        // one task per builder
        assertSame(task, builder.setTag("t").build());
        assertEquals("t", task.getTag());
    }

    @Test
    public void downloadNeedsDeviceId() {
        // With no device id the download is refused; any non-empty id such as "dev1" allows it.
        assertFalse(new DownloadTask.DownloadTaskBuilder().build().isAllowedDownload());
        assertTrue(new DownloadTask.DownloadTaskBuilder().setDeviceId("dev1").build().isAllowedDownload());
    }
}
