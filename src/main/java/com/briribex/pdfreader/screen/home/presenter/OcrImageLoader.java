/*
 * Loads every OCR image record from OcrImageDao as an Observable that emits one list and
 * completes. Defer together with create means the query runs again on each subscription, on the
 * subscribing thread, since no scheduler is set here.
 */
package com.briribex.pdfreader.screen.home.presenter;

import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.model.DBOcrImgBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class OcrImageLoader {
    public Observable<List<DBOcrImgBean>> loadOcrImages(){
        return Observable.defer(OcrImageLoader::createOcrImagesObservable);
    }

    private static ObservableSource<List<DBOcrImgBean>> createOcrImagesObservable() throws Exception {
        return Observable.create(OcrImageLoader::emitOcrImages);
    }

    /**
     * A null result from the DAO becomes an empty list, so subscribers never receive null; a
     * disposed emitter skips the query, but onComplete is still called.
     */
    private static void emitOcrImages(ObservableEmitter<List<DBOcrImgBean>> emitter) throws Exception {
        if(!emitter.isDisposed()){
            List<DBOcrImgBean> ocrImageBeans = OcrImageDao.findAll();
            if (ocrImageBeans != null) {
                emitter.onNext(ocrImageBeans);
            } else {
                emitter.onNext(new ArrayList<DBOcrImgBean>());
            }
        }
        emitter.onComplete();
    }
}
