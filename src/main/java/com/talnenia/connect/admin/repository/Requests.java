package com.talnenia.connect.admin.repository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/** How the admin view models run a server call: off the main thread, answered on it, kept for disposal. */
public final class Requests {
    private Requests() {
    }

    public static <T> void run(CompositeDisposable disposables, Single<T> call, Consumer<T> onSuccess,
                               Consumer<Throwable> onError) {
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError));
    }

    /** The HTTP status of a failed call, or 0 when the server was not reached. */
    public static int code(Throwable error) {
        return error instanceof HttpException ? ((HttpException) error).code() : 0;
    }
}
