package briribex.kmdatacenter.api.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody<T> extends RequestBody {

    private RequestBody body;

    private ProgressSubscriber<T> listener;

    private BufferedSink sink;

    public ProgressRequestBody(File file, ProgressSubscriber<T> subscriber) {
        body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        listener = subscriber;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Only the first sink passed in is wrapped; later calls keep writing into that first
        // wrapper.
        if (this.sink == null) {
            this.sink = Okio.buffer(wrapSink(sink));
        }

        // The file is written through the wrapper so every chunk passes the progress counter.
        body.writeTo(this.sink);
        // Without this flush, bytes held in the Okio buffer may not reach the real sink.
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {

        return new ForwardingSink(sink) {

            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                // Read lazily on the first write and kept; a zero length is read again on each
                // write.
                if (contentLength == 0L) {
                    contentLength = contentLength();
                }

                // Counted after super.write, so progress covers bytes already passed on; the total
                // keeps growing if writeTo runs again.
                bytesWritten += byteCount;

                if (listener != null) {
                    listener.onBytesProgress(bytesWritten, contentLength);
                }
            }
        };
    }
}
