/*
 * Subscriber that callers extend for the API streams, overriding onSuccess and, when they need it,
 * onFailure.
 */
package com.lormevio.retrofit.callback;

import com.lormevio.retrofit.BaseResponse;

import rx.Subscriber;

/** A success code reaches onSuccess; any other code or failure goes through onError to onFailure. */
public abstract class ResponseCallback<T> extends Subscriber<BaseResponse<T>> {
    public abstract void onSuccess(T data, String message);

    public void onFailure(int errorCode, String errorMessage) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Example: code 0 passes data and message to onSuccess, while code 3 with message m ends
        // as onFailure(3, m).
        if (response.code == BaseResponse.SUCCESS) {
            onSuccess(response.data, response.message);
        } else {
            // Routing through onError makes a server-side failure take the same onFailure path as
            // a transport error.
            onError(new ServerException(response.code, response.message));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            onFailure(((ServerException) throwable).code, throwable.getMessage());
        } else {
            // Network and parse failures carry no server code, so -1 and a null message are
            // passed, and callers need their own fallback text.
            onFailure(-1, null);
        }
    }

    @Override
    public void onCompleted() {
    }

    private static class ServerException extends RuntimeException {
        final int code;

        ServerException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
