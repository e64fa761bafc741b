/*
 * Observer base that passes items to onItem only while its subscription is not disposed, and
 * prints rather than rethrows exceptions from onItem. It marks itself completed on the first item,
 * error or completion. dispose lets the owner cancel the upstream.
 */
package briribex.kmdatacenter.api.request;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class GuardedSubscriber<T> implements Observer<T> {
    protected Disposable disposable;
    private boolean completed = false;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        try {
            // Checks the Disposable saved in onSubscribe, so after dispose any item still arriving
            // is dropped.
            if (! disposable.isDisposed()) {
                onItem(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (! completed) markCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (! completed) markCompleted();
    }

    @Override
    public void onComplete() {
        if (! completed) markCompleted();
    }

    public void dispose() {
        if (disposable != null &&! disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    protected void markCompleted() {
        completed = true;
    }

    public void onItem(T t) {
    }
}
