/*
 * Base screen that gives subclasses a shared loading dialog, a network check that toasts when
 * offline, a toast with a fallback string and a way to end Rx streams at destroy. onCreate hands
 * the launch intent to readIntent. onDestroy pushes DESTROY into a subject that bindUntilEvent
 * watches, so streams composed with bindUntilEvent(LifecycleEvent.DESTROY) stop when the screen
 * goes away.
 */
package com.lormevio.funds;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.rx.rxlife.event.LifecycleEvent;
import com.sb.shsbgjjcx.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Carries lifecycle events to streams bound through bindUntilEvent; as a PublishSubject it
     * gives nothing to streams that subscribe after an event has passed.
     */
    private final PublishSubject<LifecycleEvent> lifecycleSubject = PublishSubject.create();
    /**
     * Made on the first showLoading and reused afterwards, so repeated calls show one dialog.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
    }

    /** Reads the screen's extras, before the subclass builds its views. */
    protected void readIntent(Intent args) {
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        // Set on every call, so showLoading(false) after an earlier showLoading() makes the reused
        // dialog non-cancelable.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Nothing to dismiss if showLoading never ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean checkNetwork() {
        // getActiveNetworkInfo returns null when no network is active, which makes this return
        // false.
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        // With a null message, showToast falls back to the resource, here network_unavailable.
        showToast(null, R.string.network_unavailable);
        return false;
    }

    public void showToast(String message, int defaultResId) {
        // TextUtils.isEmpty treats null and "" alike, so both show the string of defaultResId.
        Toast.makeText(this, TextUtils.isEmpty(message) ? getString(defaultResId) : message, Toast.LENGTH_SHORT).show();
    }

    /** Ends the stream when this activity reaches the event. */
    public <T> Observable.Transformer<T, T> bindUntilEvent(final LifecycleEvent event) {
        // Used as compose(bindUntilEvent(LifecycleEvent.DESTROY)); the stream completes downstream
        // once that event is pushed.
        return new Observable.Transformer<T, T>() {
            // The subject is never completed, so contains never emits false, and only the matching
            // event ends the source.
            @Override
            public Observable<T> call(Observable<T> source) {
                // contains emits as soon as the event comes.
                return source.takeUntil(lifecycleSubject.contains(event));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Pushed before super.onDestroy so that bound streams stop before the activity finishes
        // tearing down.
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
