/*
 * KDDownloadFile calls this only on success; a failure reaches no listener method.
 */
package com.brinebex.iphoneringtone.Services;

/**
 * Told on the main thread when a KDDownloadFile download has been written: path is the file and
 * name the URL's last path segment without its extension.
 */
public interface KDDownloadListener
{
    void onFinish(String path, String name);
}
