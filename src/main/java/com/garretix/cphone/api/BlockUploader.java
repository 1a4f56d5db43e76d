/*
 * Uploads a file to a server in blocks, skipping blocks the server already lists as done.
 * startUpload runs a prepare request that returns the block size, upload URL, concurrency and
 * finished blocks. It then queues the missing block indexes and calls uploadNextBlock once per
 * allowed slot. Each finished or failed request lowers the in-flight count and refills slots from
 * the queue. Whichever step finds the queue empty with nothing in flight reports the outcome. The
 * queue, the counters and the flags are guarded by the uploader's monitor, and cancel stops
 * refills and silences later callbacks.
 */
package com.garretix.cphone.api;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.request.UploadPrepareRequest;
import com.garretix.util.FileUtils;
import com.garretix.sak.HashUtil;
import com.garretix.util.JsonHelper;
import com.garretix.util.log.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class BlockUploader {
    private final UploadListener listener;
    private final String sessionKey;
    private int channelId;
    private OkHttpClient client;
    /**
     * Number of block requests started and not yet finished; zero together with an empty
     * pendingBlocks means the upload is over.
     */
    private int activeUploads = 0;
    /**
     * Limit on requests in flight, set from the prepare response's concurrency.
     */
    private volatile int maxConcurrent = 0;
    /**
     * Block indexes still to send, always consumed from the front.
     */
    private ArrayList<Integer> pendingBlocks = new ArrayList<Integer>();
    private String filePath;
    private int blockSize;
    private int fileSize;
    private String uploadUrl;
    /**
     * Set by any block failure; once set, completion goes to onFailure2 instead of the success
     * path.
     */
    private boolean failed = false;
    /**
     * Bytes counted toward progress: a credit for already-done blocks at start, then every byte
     * written by the request bodies.
     */
    private int uploadedBytes = 0;

    /**
     * Every enqueued call, kept so cancel can cancel them; entries are never removed.
     */
    private ArrayList<Call> requestCalls = new ArrayList<>();
    private boolean cancelled = false;

    public interface UploadListener {
        void onStart();
        void onProgress(long progress, long total);
        void onFailure2();
        void onSuccess();
    }

    public BlockUploader(OkHttpClient client, String sessionKey, int channelId, UploadListener listener) {
        this.listener = listener;
        this.client = client;
        this.sessionKey = sessionKey;
        this.channelId = channelId;
    }

    // Indexes of all blocks of the file that are not in successBlocks.
    private ArrayList<Integer> missingBlocks(int fileSize, int blockSize, ArrayList<Integer> successBlocks) {
        // The count is fileSize / blockSize + 1, so 10 bytes in blocks of 4 give indexes 0 to 2;
        // blockSize must be nonzero or the division throws ArithmeticException.
        int totalBlockCount = fileSize / blockSize + 1;
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < totalBlockCount; i++) {
            if (!successBlocks.contains(i)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Reads length bytes starting at startIndex into a new array. On an exception the trace is
     * printed and null is returned. Being
     * static synchronized, reads are serialized across all instances.
     */
    private synchronized static byte[] readFileBlock(String fileName, int startIndex, int length) {
        // The array is created outside the try, so a negative length throws out of the method
        // instead of returning null.
        byte[] result = new byte[length];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(new File(fileName), "r");
            raf.seek(startIndex);
            raf.read(result, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Start (inclusive) and end (exclusive) byte offsets of the block at index.
    private int[] blockRange(int fileSize, int blockSize, int index) {
        int[] range;
        // A file no larger than one block is sent whole as [0, fileSize], whatever index is asked.
        if (fileSize <= blockSize) {
            range = new int[]{0, fileSize};
        } else {
            // count is the ceiling of fileSize / blockSize, and only the last index is cut short
            // at fileSize: with 10 bytes and blocks of 4, index 1 gives [4, 8] and index 2 gives
            // [8, 10].
            int count = fileSize % blockSize > 0 ? (fileSize / blockSize + 1) : fileSize / blockSize;
            if (index == count - 1) {
                range = new int[]{index * blockSize, fileSize};
            } else {
                range = new int[]{index * blockSize, index * blockSize + blockSize};
            }
        }
        return range;
    }

    /**
     * Starts the request for the front queued block, if any, so each call adds at most one upload.
     * The callbacks below call this while already holding the monitor, and Java monitors are
     * reentrant, so those calls and the recursive call here do not deadlock.
     */
    public synchronized void uploadNextBlock() {
        if (cancelled) {
            return;
        }

        if (pendingBlocks.size() == 0) {
            return;
        }
        activeUploads++;

        final int blockIndex = pendingBlocks.get(0);
        pendingBlocks.remove(0);
        int[] blockRange = blockRange(this.fileSize, this.blockSize, blockIndex);
        int startIndex = blockRange[0];
        int endIndex = blockRange[1];
        byte[] fileBlockBytes = readFileBlock(this.filePath, startIndex, endIndex - startIndex);
        // A read failure releases the slot and tries the next queued block at once, so one
        // unreadable block does not leave a slot idle; if nothing is queued or in flight, the
        // failure is reported here.
        if (fileBlockBytes == null) {
            failed = true;
            activeUploads--;
            if (pendingBlocks.size() == 0 && activeUploads == 0) {
                listener.onFailure2();
            } else {
                uploadNextBlock();
            }
            return;
        }
        LogManager.infoTagged("upload block index(%d) startIndex(%d) endIndex(%d) length(%d)", blockIndex,
                startIndex, endIndex, fileBlockBytes.length);
        // Each block is a raw octet-stream POST with its index and the MD5 of its bytes in
        // headers. Its body is wrapped so that written bytes feed the shared progress counter.
        Request request = new Request.Builder()
                .url(uploadUrl)
                .addHeader("Block-Index", String.valueOf(blockIndex))
                .addHeader("Block-Md5", HashUtil.getMd5(fileBlockBytes))
                .post(new ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"),
                        fileBlockBytes, 0, fileBlockBytes.length)))
                .build();
        Call call = client.newCall(request);
        // Callbacks run on OkHttp's dispatcher threads and take the uploader's monitor before
        // touching shared state.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call e, IOException exception) {
                synchronized (BlockUploader.this) {
                    // A cancelled upload reports nothing more.
                    if (cancelled) {
                        return;
                    }
                    // One failed block marks the whole upload failed, but queued blocks are still
                    // sent. onFailure2 is called once no block is queued or in flight.
                    failed = true;
                    activeUploads--;
                    LogManager.info("Upload Fail Block : " + blockIndex);
                    // Refills free slots: each uploadNextBlock call raises activeUploads, so the
                    // guard stops once maxConcurrent requests are in flight or the queue is empty.
                    for (int i = 0; i < maxConcurrent; i++) {
                        if (pendingBlocks.size() > 0 && activeUploads < maxConcurrent) {
                            uploadNextBlock();
                        }
                    }
                    if (pendingBlocks.size() == 0 && activeUploads == 0) {
                        listener.onFailure2();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (BlockUploader.this) {
                    if (cancelled) {
                        response.close();
                        return;
                    }
                    int code = response.code();
                    // A non-200 status marks failure, but the body is still parsed and the slot
                    // still released below.
                    if (code != 200) {
                        LogManager.infoTagged("Upload block fail index(%d) error code(%d)", blockIndex, code);
                        failed = true;
                    }

                    BaseResponse status;
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String content = response.body().string();
                    try {
                        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                        int rtn = JsonHelper.getInt(jsonObject, "rtn");
                        String err_msg = JsonHelper.getString(jsonObject, "err_msg");
                        if (err_msg.equals("not allowed")) {
                            rtn = 218;
                        }
                        status = new BaseResponse(rtn, err_msg);
                    } catch(Exception e) {
                        status = new BaseResponse().setResultCode(103);
                    }
                    if (!status.isSuccess()) {
                        failed = true;
                        LogManager.info("Upload fail Block : " + blockIndex);
                    } else {
                        LogManager.info("Upload Success Block : " + blockIndex);
                    }

                    activeUploads--;
                    // Same refill of free slots as in onFailure.
                    for (int i = 0; i < maxConcurrent; i++) {
                        if (pendingBlocks.size() > 0 && activeUploads < maxConcurrent) {
                            uploadNextBlock();
                        }
                    }
                    // Completion is checked when nothing is left queued or in flight. With failed set
                    // the listener gets onFailure2; otherwise the done request is sent and progress is
                    // reported as 100 of 100.
                    if (pendingBlocks.size() == 0 && activeUploads == 0) {
                        if (failed) {
                            listener.onFailure2();
                        } else {
                            RequestManager.getInstance().requestDefaultDesktops().setForce(true).send(null);
                            listener.onProgress(100, 100);
                            listener.onStart();
                        }
                    }
                }
            }
        });
        // Added after enqueue but still before either callback body runs, because both wait for
        // the monitor this method holds.
        requestCalls.add(call);
    }

    /**
     * Records the file and runs the prepare request. If data.supported is false, it reports
     * onSuccess without uploading; otherwise it queues the missing blocks and starts up to
     * concurrency requests. A failed prepare request reports onFailure2.
     */
    public void startUpload(String md5, int fileSize, String fileHash, String filePath) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        final int fileSizeFinal = fileSize;
        RequestManager.getInstance().
                requestTimedTask(sessionKey, channelId, md5, fileSize, fileHash).
                execute(new ResultCallback<UploadPrepareRequest.UploadPrepareResponse>() {
                    @Override
                    public void onResult(BaseResponse result, UploadPrepareRequest.UploadPrepareResponse data) {
                        if (result.isSuccess()) {
                            if (!data.supported) {
                                listener.onSuccess();
                            } else {
                                blockSize = data.blockSize;
                                uploadUrl = data.uploadUrl;
                                pendingBlocks.addAll(missingBlocks(fileSizeFinal, data.blockSize, data.doneBlocks));

                                maxConcurrent = data.concurrency;
                                // Each done block is credited a full blockSize, so progress
                                // resumes near where it stopped: with blocks of 4 and 2 blocks
                                // done, progress starts at 8 bytes.
                                uploadedBytes += (data.blockSize * data.doneBlocks.size());
                                // Each call starts at most one block, so a concurrency of 0 starts
                                // none.
                                for (int i = 0; i < maxConcurrent; i++) {
                                    uploadNextBlock();
                                }
                            }
                        } else {
                            listener.onFailure2();
                        }
                    }
                });
    }

    /**
     * The length is narrowed to int, so this path, like the block offsets, works only with file
     * sizes that fit in an int.
     */
    public void startUploadByFile(String md5, String fileHash, String filePath) {
        startUpload(md5, (int)FileUtils.getFileLength(filePath), fileHash, filePath);
    }

    // Wraps a request body and reports upload progress to the listener.
    private class ProgressRequestBody extends RequestBody {
        private RequestBody body = null;
        private CountingSink countingSink;

        ProgressRequestBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Every write gets a fresh counting sink over OkHttp's sink, and the flush pushes
            // bytes still held in the buffer through it before writeTo returns.
            countingSink = new CountingSink(sink);
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            body.writeTo(bufferedSink);
            bufferedSink.flush();
        }

        @Override
        public long contentLength() throws IOException {
            // Delegating keeps the request's Content-Length equal to the wrapped block's length.
            return body.contentLength();
        }

        protected final class CountingSink extends ForwardingSink {
            public CountingSink(Sink delegate) {
                super(delegate);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                int progress;
                synchronized (BlockUploader.this) {
                    uploadedBytes += byteCount;
                    progress = uploadedBytes;
                }
                listener.onProgress(progress, fileSize);
            }
        }
    }

    /**
     * Cancels every recorded call and sets cancelled under the monitor, so no callback runs
     * between the two steps; afterwards uploadNextBlock starts nothing and both callbacks return
     * without notifying the listener.
     */
    public synchronized void cancel() {
        if (requestCalls != null) {
            for (int i = 0; i < requestCalls.size(); i++) {
                requestCalls.get(i).cancel();
            }
        }
        cancelled = true;
    }
}
