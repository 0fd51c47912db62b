/*
 * Streams one byte range of a file as an OkHttp request body and reports cumulative progress to an
 * optional listener. contentLength announces length bytes, and writeTo reads that range block by
 * block from a RandomAccessFile positioned at offset.
 */
package app.upload;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body holding one part of a file: length bytes from offset. Sent in blocks of bufferSize
 * bytes, reporting the bytes sent so far after each block.
 */
public final class CountingFilePartRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(long bytesSent, long bytesTotal);
    }

    private final File file;
    private final String contentType;
    private final long offset;
    private final long length;
    private final Listener listener;
    private final int bufferSize;

    public CountingFilePartRequestBody(File file, String contentType, long offset, long length,
                                       Listener listener, int bufferSize) {
        this.file = file;
        this.contentType = contentType;
        this.offset = offset;
        this.length = length;
        this.listener = listener;
        this.bufferSize = bufferSize;
    }

    @Override
    public MediaType contentType() {
        // A null content type sends no media type from this body; MediaType.parse also gives null
        // for a string it cannot parse.
        return contentType == null ? null : MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long sent = 0;
        // Each call opens the file afresh and seeks to offset, so writing the body again sends the
        // same range again.
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(offset);
            while (sent < length) {
                // Reads at most the bytes still owed, so the part never runs past length. For
                // example, length 10000 with bufferSize 4096 reads 4096, 4096, then 1808.
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
                if (read == -1) {
                    // If the file ends early, the loop stops with fewer bytes written than
                    // contentLength announced.
                    break;
                }
                sink.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    // bytesTotal is the length of this part, not of the whole file.
                    listener.onProgress(sent, length);
                }
            }
        }
    }
}
