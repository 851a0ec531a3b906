/*
 * Downloads a URL with a blocking OkHttp call. A successful response's body is wrapped so that
 * every read reports a running byte count to the listener. The Call is kept in a static field, so
 * the static cancelCall() can abort it from another thread.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Downloads one file over OkHttp on the calling thread. The call in flight is held statically, so
 * cancelCall() stops it from anywhere (the download dialog's Cancel button).
 */
public class FileDownloader {

    /**
     * Shared by all instances and replaced by each download, so cancelCall stops only the latest
     * one.
     */
    private static Call call;

    public interface DownloadListener {
        /** Bytes read so far of contentLength (-1 when unknown); done once the body is read. */
        void onProgress(long bytesRead, long contentLength, boolean done);

        /** The body reports onProgress while the listener reads it. */
        void onSuccess(ResponseBody body);

        void onError(int errorCode, String failMessage);
    }

    /** A failed status goes to onError; a failed or cancelled call throws IOException. */
    public void download(String url, DownloadListener listener) throws IOException {
        call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        // Blocks until the response headers arrive. Cancelling from another thread makes this, or
        // a later body read, throw IOException.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            // The body of a failed response is closed here, because the listener never receives
            // it.
            response.close();
            listener.onError(response.code(), response.message());
            return;
        }
        // Progress is reported on whichever thread reads the wrapped body, not during this call.
        listener.onSuccess(new ProgressBody(response.body(), listener));
    }

    public static void cancelCall() {
        if (call != null) {
            call.cancel();
        }
    }

    private static class ProgressBody extends ResponseBody {

        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so bytesRead keeps counting across every source() call on the
            // same body.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // At end of stream read is -1, which adds nothing and reports done. For
                        // example, 400 then 600 bytes of 1000 give (400, 1000, false), (1000,
                        // 1000, false), then (1000, 1000, true).
                        bytesRead += read == -1 ? 0 : read;
                        listener.onProgress(bytesRead, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
