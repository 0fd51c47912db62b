/*
 * Streams a file as a request body in reads of up to 2048 bytes. After each read it reports the
 * percentage sent so far to a ProgressListener, which ImageUploader implements.
 */
package com.cytevo.android.sauce.api_retrofit.images;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams a file and reports upload progress.
 */
class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;
    private final String mediaType;

    ProgressRequestBody(File file, String mediaType, ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // Reporting the file size lets OkHttp send a fixed Content-Length instead of using chunked
        // encoding.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Counts bytes read so far, despite its name.
        long recordsWritten = 0;
        Source source = null;

        try {
            source = Okio.source(file);

            // Each pass moves up to 2048 bytes into the sink's buffer and flushes, so the
            // percentage tracks bytes handed on for sending. For a 10,000-byte file, the first
            // pass reports (int)(2048*100.0/10000) = 20. An empty file ends the loop at once and
            // reports nothing.
            for (long readCount; (readCount = source.read(sink.buffer(), 2048L)) != -1; ) {
                recordsWritten += readCount;
                sink.flush();
                int progress = (int) ((double) recordsWritten * 100.0 / file.length());
                this.listener.onProgress(progress);
            }
        } finally {
            // Closes the file source even when a read or write throws.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
