package com.garretix.cphone.message;

import com.garretix.cphone.core.model.BaseResponse;

public interface DownloadListener {
    /**
     * 下载进度回调
     *
     * @param progress
     */
    void onProgress(float progress);

    /**
     * 下载完成回调
     *
     * @param result 下载结果
     * @param path 下载文件路径
     */
    void onFinish(BaseResponse result, String path);
}
