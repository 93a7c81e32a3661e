/*
 * Transformer for BaseResponse streams, applied with compose, that splits the work between a
 * background thread and the UI thread.
 */
package com.lormevio.rx;

import com.lormevio.retrofit.BaseResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {
    /** Requests on the io scheduler, responses on the main thread. */
    public static <T> Observable.Transformer<BaseResponse<T>, BaseResponse<T>> applySchedulers() {
        return new Observable.Transformer<BaseResponse<T>, BaseResponse<T>>() {
            @Override
            public Observable<BaseResponse<T>> call(Observable<BaseResponse<T>> observable) {
                // subscribeOn runs the Retrofit call on an io thread, and observeOn after it
                // brings onNext and onError back to the main looper so subscribers can touch
                // views.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
