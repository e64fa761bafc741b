/*
 * Observer base for uploads that forwards results and failures to abstract callbacks and turns
 * written-byte counts into a percentage for onProgress.
 */
package briribex.kmdatacenter.api.request;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ProgressSubscriber<T> implements Observer<T> {

    private Disposable disposable;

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
        try {
            // Exceptions thrown by the subclass are printed rather than rethrown.
            onFailure(e);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onComplete() {

    }

    public void onBytesProgress(long bytesWritten, long contentLength) {
        // Multiplied as long before the cast, so large sizes don't overflow int: 512 of 2048 bytes
        // gives 25. A contentLength of 0 throws ArithmeticException from the division.
        int progress = (int) (bytesWritten * 100 / contentLength);
        onProgress(progress, contentLength);
    }

    public abstract void onProgress(int progress, long total);

    public abstract void onResult(T t);

    public abstract void onFailure(Throwable t);
}
