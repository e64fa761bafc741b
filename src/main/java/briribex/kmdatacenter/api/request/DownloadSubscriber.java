/*
 * Observer base for file downloads: items and errors go to abstract callbacks, and saveBody
 * streams a response body into a file under a given directory while reporting percentage progress.
 * saveBody records the file name as the download tag. Whether a failure comes from the stream's
 * onError or from a write error, onFailure then names the file last passed to saveBody.
 */
package briribex.kmdatacenter.api.request;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class DownloadSubscriber<T> implements Observer<T> {
    private Disposable disposable;
    /**
     * Null until saveBody runs, so an error signalled before any save reports a null tag.
     */
    private String downloadTag;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(downloadTag, e);
    }

    @Override
    public void onComplete() {

    }

    public File saveBody(ResponseBody body, String url, String fileName) {
        downloadTag = fileName;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        File file = null;
        try {
            byte[] bytes = new byte[1024];
            int len;
            long current = 0;
            File url_file = new File(url);
            // mkdirs creates any missing parent directories; its result is not checked, so a
            // failure shows up as an IOException from FileOutputStream below.
            if (! url_file.exists()) {
                url_file.mkdirs();
            }
            file = new File(url_file, fileName);

            inputStream = body.byteStream();
            long total = body.contentLength();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            while ((len = inputStream.read(bytes, 0, bytes.length)) != - 1) {
                bufferedOutputStream.write(bytes, 0, len);
                current = current + len;
                // OkHttp reports -1 for an unknown length, so progress is only sent when a length
                // is known. Example: with total 2048, after the first 1024-byte read current is
                // 1024 and progress is 50.
                if (total > 0) {
                    int progress = (int) (current * 100 / total);
                    onProgress(progress, total);
                }
            }
            bufferedOutputStream.flush();
            fileOutputStream.flush();
            return file;
        } catch (IOException e) {
            // After reporting, execution falls through to return file. That is null if the failure
            // came before the File was created, and otherwise points at whatever bytes were
            // written.
            onFailure(downloadTag, e);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
                if (bufferedOutputStream != null) bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public abstract void onProgress(int progress, long total);

    public abstract void onResult(T t);

    public abstract void onFailure(String downloadTag, Throwable e);
}
