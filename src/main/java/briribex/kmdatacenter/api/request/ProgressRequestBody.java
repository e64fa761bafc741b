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
        // Each call wraps the sink it is given, so a second write (a retry, or an interceptor that
        // reads the body) reaches the new request.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));

        // The file is written through the wrapper so every chunk passes the progress counter.
        body.writeTo(bufferedSink);
        // Without this flush, bytes held in the Okio buffer may not reach the real sink.
        bufferedSink.flush();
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

                // Counted after super.write, so progress covers bytes already passed on; each
                // writeTo starts its own count.
                bytesWritten += byteCount;

                if (listener != null) {
                    listener.onBytesProgress(bytesWritten, contentLength);
                }
            }
        };
    }
}
