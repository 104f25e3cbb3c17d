package ru.jaltatec.app.core.networking;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;
import ru.jaltatec.app.R;
import ru.jaltatec.app.core.account.AccountHelper;
import ru.jaltatec.app.core.storage.SettingsRepository;

/**
 * Decides whether a failed request is tried again (use with retryWhen): an expired or unknown token
 * is renewed once by signing in again with the saved account, and a lost connection asks the user
 * in a dialog over the current screen (the context) whether to try again. Anything else fails.
 */
public class RetryManager {
    private final AccountManager accountManager;
    private final AccountHelper accountHelper;
    private final Context applicationContext;
    private final SettingsRepository settingsRepository;
    private Context context;
    private String renewedToken;

    public RetryManager(AccountManager accountManager, AccountHelper accountHelper, Context applicationContext,
                        SettingsRepository settingsRepository) {
        this.accountManager = accountManager;
        this.accountHelper = accountHelper;
        this.applicationContext = applicationContext;
        this.settingsRepository = settingsRepository;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Flowable<Object> observeRetry(Throwable error) {
        if (error instanceof ApiException && ((ApiException) error).getCode() == 401) {
            String failedToken = settingsRepository.getAccessToken();
            // The token is renewed once; a second rejection of the renewed token is final.
            if (failedToken.isEmpty() || !failedToken.equals(renewedToken)) {
                return accountHelper.refreshToken()
                        .doOnSuccess(token -> renewedToken = token)
                        .<Object>map(token -> token)
                        .toFlowable()
                        .onErrorResumeNext(Flowable.error(error));
            }
        } else if (error instanceof IOException && context instanceof Activity) {
            return askToRetry((Activity) context, error);
        }
        return Flowable.error(error);
    }

    public Flowable<Object> observeRetries(Throwable error) {
        return observeRetry(error);
    }

    private Flowable<Object> askToRetry(Activity activity, Throwable error) {
        PublishProcessor<Object> answer = PublishProcessor.create();
        return answer.doOnSubscribe(s -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (activity.isFinishing()) {
                answer.onError(error);
                return;
            }
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.network_error_check_connection)
                    .setCancelable(false)
                    .setPositiveButton(R.string.refresh, (dialog, which) -> answer.onNext(which))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> answer.onError(error))
                    .show();
        })).take(1);
    }
}
