package com.garretix.cphone.message;

/**
 * 更新检查
 */

public interface UpdateFetcher {
    /**
     * 检查版本更新
     *
     * @param callback 结果回调
     */
    void fetch(UpdateFetcher.UpdateCallback callback);

    interface UpdateCallback {
        /**
         * 版本更新检查结果回调
         *
         * @param code 错误码  0：成功，-1：请求失败，-2：响应码非200，-3：数据解析失败
         * @param info 更新结果
         */
        void onResult(int code, UpdateInfo info);
    }
}
