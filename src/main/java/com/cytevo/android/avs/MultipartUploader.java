/*
 * Uploads one file in fixed-size parts over a multipart session. send stores the file, its length
 * and the chunk size in fields, then runs three steps in order: fetchAccessUri opens a session
 * from the signed Uri, sendAllChunks PUTs each byte range to the session Uri with a 1-based part
 * number appended, and completeSession commits it. Per-chunk byte counts feed reportProgress,
 * which calls the listener only when the rounded percentage changes. An exception in any step
 * makes send try to abort the session, log the failure and return false instead of throwing.
 */
package com.cytevo.android.avs;

import android.content.Context;
import android.net.Uri;

import app.upload.CountingFilePartRequestBody;
import app.upload.CreateMultipartUploadResponse;
import app.upload.RetryManager;

import java.io.File;
import java.io.IOException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Response;

public final class MultipartUploader {
    private final Context context;
    private final VideoStorageApi api;
    private final RetryManager retryManager;
    private final String tag;
    private long totalBytes;
    private long chunkSize;
    /**
     * Bytes reported so far for each chunk, indexed by zero-based chunk number; their sum gives
     * the progress percentage.
     */
    private long[] chunkBytesSent;
    /**
     * Starts at -1 so that the first computed percentage, even 0, is always reported.
     */
    private int lastProgress;
    private Uri signedUri;
    /**
     * Session Uri set by fetchAccessUri; while it is null, cancelSession has nothing to abort.
     */
    private Uri accessUri;
    private ProgressListener progressListener;
    private File file;
    private String mimeType;
    private final long chunkSizeLimit;

    public MultipartUploader(Context context, VideoStorageApi api, long chunkSizeLimit, RetryManager retryManager) {
        this.context = context;
        this.api = api;
        this.chunkSizeLimit = chunkSizeLimit;
        this.retryManager = retryManager;
        this.tag = "OCIMultipartUploader";
        this.lastProgress = -1;
    }

    // Will throw exception if cancel did not work
    private final void cancelSession(boolean useRetryManager) throws IOException {
        // If no session was opened, for example because fetchAccessUri failed, no abort request is
        // made.
        if (accessUri == null) {
            return;
        }

        Call<Void> call = api.abortUpload(accessUri.toString());

        // send
        if (useRetryManager) {
            retryManager.executeWithRetry(call);
        } else {
            call.execute();
        }
    }

    private final void completeSession() throws IOException {
        Call<Void> call = api.completeUpload(String.valueOf(accessUri));
        // send
        retryManager.executeWithRetry(call);
    }

    /**
     * Keeps the scheme and authority of the signed Uri and replaces its path with the accessUri
     * path from the response body. A null response, body or path leaves uri as Uri.EMPTY, which
     * ends in the exception below.
     */
    private final void fetchAccessUri(Uri signedUri) throws IOException {
        Call<CreateMultipartUploadResponse> call = api.startMultipartUpload(signedUri.toString());
        // send
        Response<CreateMultipartUploadResponse> resp = retryManager.executeWithRetry(call);

        Uri uri = Uri.EMPTY;
        if (resp != null) {
            CreateMultipartUploadResponse data = resp.body();
            if (data != null) {
                String accessUriPath = data.getAccessUri();
                if (accessUriPath != null) {
                    Uri.Builder uriBuilder = signedUri.buildUpon();
                    uri = uriBuilder.path(accessUriPath).build();
                    if (uri == null)
                        throw new IllegalArgumentException("Bad accessUri path: " + accessUriPath);
                }
            }
        }


        // An identity check is enough here, because uri is reassigned only from the builder.
        if (Uri.EMPTY == uri) {
            throw new IllegalArgumentException("No accessUri found in response");
        }

        accessUri = uri;
    }

    private final void reportProgress() {
        long totalBytesSent = ArraysKt.sum(chunkBytesSent);

        // Sums every chunk's count and rounds to a whole percent, so 5,000,000 of 20,000,000 bytes
        // gives 25. An empty file gives 0 rather than dividing by zero.
        int progress =
                (totalBytes == 0L) ? 0 : MathKt.roundToInt((float) totalBytesSent * 100 / totalBytes);
        // Many small byte callbacks collapse into one log line and one listener call per change of
        // percent.
        if (progress != lastProgress) {
            lastProgress = progress;
            Logger2.info(tag, "reportProgress: " + (lastProgress));
            ProgressListener progressListener = this.progressListener;
            if (progressListener != null) {
                progressListener.onProgress(lastProgress);
            }
        }
    }

    private final void sendChunk(int chunkNumber) throws IOException {
        // Chunk n covers bytes from n*chunkSize up to min((n+1)*chunkSize, totalBytes). With
        // totalBytes 20,000,000 and chunkSize 8,388,608, chunk 2 starts at 16,777,216 and has
        // length 3,222,784.
        long startByte = chunkSize * chunkNumber;
        long length = (Math.min(chunkSize + startByte, totalBytes) - startByte);

        Logger2.info(tag, "sendChunk: starting chunk #" + (chunkNumber + 1));

        // Upload to URL with chunk number appended
        Uri chunkUri = Uri.withAppendedPath(this.accessUri, String.valueOf(chunkNumber + 1));

        CountingFilePartRequestBody body = new CountingFilePartRequestBody(file, this.mimeType, startByte, length, (bytesSent, bytesTotal) -> {
            // The slot is overwritten rather than added to, so each chunk counts only its latest
            // reported byte total.
            chunkBytesSent[chunkNumber] = bytesSent;
            reportProgress();
        }, 1048576);

        Call<Void> call = api.uploadChunk(chunkUri.toString(), body);

        // send
        retryManager.executeWithRetry(call);
    }

    private final void sendAllChunks() throws IOException {
        // 20,000,000 bytes in chunks of 8,388,608 gives 3 chunks. An empty file gives 0 chunks, so
        // send goes straight from opening the session to completing it.
        long chunkCount = ceilDiv(totalBytes, chunkSize);
        chunkBytesSent = new long[(int) chunkCount];

        // Chunks go out one after another, and each executeWithRetry call returns before the next
        // chunk starts.
        for (int chunkNumber = 0; chunkNumber < chunkCount; chunkNumber++) {
            sendChunk(chunkNumber);
        }
    }

    /**
     * Ignores totalBytes and returns the configured limit, so every chunk except possibly the last
     * has this size.
     */
    public final long getChunkSize(long totalBytes) {
        return chunkSizeLimit;
    }

    /**
     * Division rounded up for positive operands: for 10 and 4 the floor is 2, and 4*2 < 10, so the
     * result is 3; for 8 and 4 it stays 2.
     */
    public final long ceilDiv(long x, long y) {
        long floor = x / y;
        if (y * floor < x)
        { return floor + 1; }
        return floor;
    }

    /**
     * The steps must run in this order, since sendChunk builds its Uri from accessUri and
     * completeSession commits what was sent. Returns true only after the commit succeeds.
     */
    public final boolean send(File file, Uri signedUri, ProgressListener progressListener) {
        this.file = file;
        this.signedUri = signedUri;
        String type = MimeTypeHelper.getMimeType(context, Uri.fromFile(file));
        this.mimeType = type;
        this.progressListener = progressListener;
        totalBytes = file.length();
        Logger2.info(tag, "send: totalBytes: " + (totalBytes));
        chunkSize = getChunkSize(totalBytes);
        Logger2.info(tag, "send: chunkSize: " + (chunkSize));

        try {
            fetchAccessUri(signedUri);

            sendAllChunks();

            completeSession();

            Logger2.info(tag, "send: completed successfully}");

            return true;

        } catch (Exception failure) {
            Logger2.exception(tag, "send: failed", failure);

            // will throw exception only when exception happened while cancelling session, we don't need to propagate this to outer code
            try {
                cancelSession(false);
            } catch (Exception secondFailure) {
                // Don't propagate alt cancel exception
                Logger2.exception(tag, "send: failed to cancel session cleanly", secondFailure);
            }

            return false;
        }
    }

    /**
     * Applies defaults chosen by defaultsMask: bit 4 replaces chunkSizeLimit with 8388608, and bit
     * 8 replaces retryManager with a newly built RetryManager. The marker argument is not read.
     */
    public MultipartUploader(Context context, VideoStorageApi api, long chunkSizeLimit, RetryManager retryManager, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, api, (defaultsMask & 4) != 0 ? 8388608L : chunkSizeLimit, (defaultsMask & 8) != 0 ? new RetryManager(0, 0L, 0L, 7, null) : retryManager);
    }

    public MultipartUploader(Context context, VideoStorageApi api) {
        // Mask 12 sets both bit 4 and bit 8, so the 0L and null passed here are replaced by the
        // defaults.
        this(context, api, 0L, null, 12, null);
    }
}
