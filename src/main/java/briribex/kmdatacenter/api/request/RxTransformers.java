/*
 * Helpers for RxJava chains. schedulersTransformer runs the upstream subscription on the io
 * scheduler and delivers results on the Android main thread. deferJust builds an Observable that
 * emits one value and then completes.
 */
package briribex.kmdatacenter.api.request;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxTransformers {
    private static ObservableSource applySchedulers(Observable source) {
        return source.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        // Used through compose, so work above this point starts on an io thread and everything
        // below it observes on the main thread.
        return source -> applySchedulers(source);
    }

    private static ObservableSource createDeferred (Object element) throws Exception {
        return Observable.create(emitter -> emit(element, emitter));
    }

    private static void emit (Object element, ObservableEmitter emitter) throws Exception {
        if ( !emitter.isDisposed() ) {
            emitter.onNext(element);
        }
        // onComplete is sent even after disposal; a disposed emitter drops it.
        emitter.onComplete();
    }

    public static <T> Observable<T> deferJust (T element) {
        // defer runs createDeferred at each subscription, so every subscriber gets its own emitter
        // and its own emission.
        return Observable.defer(() -> createDeferred(element));
    }
}
