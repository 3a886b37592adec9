package com.syberex.tools.download;

import com.syberex.tools.ApkDownloader;

/**
 * 下载到同一广告目录的下载器.
 */
public class ExternalDownloader extends ApkDownloader {
}
