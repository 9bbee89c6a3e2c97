/* Stand-in for the downloader SDK (not the real SDK): only the members this project calls. */
package com.ss.android.download.core.config;

public class DownloadConfig {
}
