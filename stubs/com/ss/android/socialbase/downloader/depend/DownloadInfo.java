/* Stand-in for the downloader SDK (not the real SDK): only the members this project calls. */
package com.ss.android.socialbase.downloader.depend;

public class DownloadInfo {
}
