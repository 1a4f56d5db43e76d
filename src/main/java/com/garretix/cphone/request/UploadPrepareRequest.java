/*
 * Asks an upload server whether and how a file can be uploaded before its chunks are sent. The
 * constructor fixes the server base URL, and configure supplies the file path, size, MD5 and chunk
 * count, which getUrl turns into a path appended to that base. The reply lists the block indexes
 * already done, the upload URL, block size, a support flag and a concurrency value. It reaches
 * callbacks on success; on failure they get null.
 */
package com.garretix.cphone.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.log.LogManager;

public class UploadPrepareRequest extends ApiTask<UploadPrepareRequest.UploadPrepareResponse> {

    private String baseUrl;

    private String filePath;
    private long fileSize;

    private int chunkCount;

    private String fileMd5;

    public UploadPrepareRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Must run before execution, because getUrl reads all four values; returns this for chaining.
     */
    UploadPrepareRequest configure(String filePath,int chunkCount,long fileSize,String md5){
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileMd5 = md5;
        this.chunkCount = chunkCount;
        return this;
    }

    @Override
    protected void doExecute() {
        buildRequest().execute(UploadPrepareResponse.class, this) ;
    }

    @Override
    protected void onResult(BaseResponse response) {

        if (response.isSuccess()){
            UploadPrepareResponse result = (UploadPrepareResponse) response;
            // This log calls toString on doneBlocks, so a successful reply is expected to contain
            // done_blocks.
            LogManager.info("Prepare Upload blockSize done_blocks:"+result.doneBlocks.toString() +" blockSize:"+result.blockSize+" upload size:"+result.uploadUrl);

            notifyCallbacks(response,result);
        }else{
            notifyCallbacks(response,null);
        }

    }

    @Override
    protected String getUrl() {
        // All request details travel in the URL: baseUrl comes first, followed by the path ApiUrls
        // builds from the file values.
        return baseUrl + ApiUrls.getPrepareUploadUrl(filePath,fileSize,fileMd5,chunkCount);
    }


    public static class UploadPrepareResponse extends BaseResponse{

        @SerializedName("done_blocks")
        public ArrayList<Integer> doneBlocks;

        @SerializedName("upload_url")
        public String uploadUrl;

        @SerializedName("block_size")
        public int blockSize;

        @SerializedName("support")
        public boolean supported;

        @SerializedName("concurrency")
        public int concurrency;

    }
}
