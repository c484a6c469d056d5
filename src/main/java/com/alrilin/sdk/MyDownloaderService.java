package com.alrilin.sdk;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion file download service that TheActivity starts and binds. The download work is
 * DownloaderService's; this app's subclass is the one declared in the manifest.
 */
public class MyDownloaderService extends DownloaderService
{
}
