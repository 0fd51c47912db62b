/*
 * Hosts the screen for retrying one failed OCE task, whose id must arrive in the TASK_ID extra. On
 * creation it fetches that task through OceCommandsApi, then shows the OCE connection settings
 * fragment whether or not the fetch worked. Forms submitted here open in a dialog, and saving form
 * id 1 posts a retry for the same task; on success a dialog appears whose OK closes the screen
 * through RetryAction. A busy flag, set before each request and cleared when its callback runs,
 * blocks a second fetch or retry while one is pending and drives the progress bar.
 */
package com.cytevo.android.sauce.oce;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import api.response2.GetOceTasksResponse;

import api2.ApiResponse;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.api.OceApi;
import app.form.FormDialogFragment;
import app.form.FormSpec;
import app.oce.OceCommandsApi;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;
import feedback.MessageDialog;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import logging.Logger2;

import settings.SettingsOceConnectionFragment;

public final
class OCERetryTaskActivity
    extends AppCompatActivity
    implements
    FormSpec.SubmitListener,
    FormDialogFragment.FormListener {

    private final String tag = "OCERetryTaskActivity";
    
    
    public static final
    class Companion {

        private Companion() {
        }
    }


    public static final Companion companion = new Companion ();


    /**
     * taskId is set once in onCreate and sent with every fetch and retry; busy is true only while
     * a request started here is pending.
     */
    private       String  taskId;
    private       boolean busy;


    /**
     * The Retrofit service is built on the first getViewModel call, and that same instance is
     * returned on every later call.
     */
    private final
    Lazy<OceApi> viewModel = LazyKt.lazy (
        new Function0<OceApi> () {

            @Override
            public
            OceApi invoke () {
                final RetrofitAPI retrofitAPI = new RetrofitAPI (OCERetryTaskActivity.this);
                return retrofitAPI.createService (OceApi.class);
            }
        }
    );


    @Override
    protected
    void onCreate (final Bundle savedInstanceState) {
        Logger2.i (tag,
                   "onCreate");
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_single_fragment_collapsed);

        final Bundle extras = getIntent ().getExtras ();
        // A missing extras bundle or TASK_ID value ends onCreate with an exception, so the rest of
        // the activity can treat taskId as non-null.
        final String taskIdLeaked = (extras != null) ? extras.getString ("TASK_ID") : null;
        if (taskIdLeaked == null) {
            throw new IllegalStateException ("No TASK_ID found in extras");
        }
        taskId = taskIdLeaked;

        final Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);

        final ActionBar ab = getSupportActionBar ();
        if (ab != null) {
            // The title is cleared and the home button shown; a tap on it reaches
            // onOptionsItemSelected, which calls close.
            ab.setTitle (null);
            ab.setDisplayHomeAsUpEnabled (true);
        }

        // The fetch starts on every onCreate, including each re-creation of the activity.
        analyzeTaskFailure ();
    }


    @Override
    public
    boolean onOptionsItemSelected (final MenuItem item) {
        if (item.getItemId () == android.R.id.home) {
            close ();
            return true;
        }

        return super.onOptionsItemSelected (item);
    }


    private
    void close () {
        Logger2.i (tag, "close");

        // With an empty back stack the activity finishes; otherwise only the top entry is popped
        // and the activity stays open.
        if (getSupportFragmentManager ().getBackStackEntryCount () == 0) {
            finish ();
        } else {
            getSupportFragmentManager ().popBackStack ();
        }
    }


    // Lets RetryAction close the activity from outside this class.
    public static
    void closeFromCallback (final OCERetryTaskActivity activity) {
        activity.close ();
    }


    private
    void analyzeTaskFailure () {
        Logger2.i (tag, "analyzeTaskFailure");

        // A call made while a request is pending is dropped, not queued.
        if (busy) {
            Logger2.i (tag, "analyzeTaskFailure: busy; ignoring");
            return;
        }

        setBusy (true);

        final OceCommandsApi commandsApi = OceCommandsApi.instance;
        commandsApi.getOceTask (OCERetryTaskActivity.this,
                                getViewModel (),
                                taskId,
                                new ApiResponse.ResponseListener () {
                                    @Override
                                    public
                                    void onEvent (@NonNull final Object responseLeaked,
                                                  final int resultId) {
                                        // busy is cleared before the response is examined, so a
                                        // later request is allowed whatever this one returned.
                                        setBusy (false);

                                        // A kotlin Result.Failure marks a failed call and is
                                        // handled like no response; any other object is cast to
                                        // GetOceTasksResponse.
                                        final GetOceTasksResponse responseTyped
                                            = responseLeaked instanceof Result.Failure
                                              ? null
                                              : (GetOceTasksResponse) responseLeaked;
                                        // Success needs getSuccess to equal Boolean.TRUE exactly;
                                        // null or false counts as a failure.
                                        final boolean success = (responseTyped != null) && Objects.equals (responseTyped.getSuccess (),
                                                                                                           Boolean.TRUE);
                                        if (success) {
                                            Logger2.i (tag,
                                                       "analyzeTaskFailure: getOCETask success: detail: " + (responseTyped != null
                                                                                                             ? responseTyped.getTask ()
                                                                                                             : null));

                                        } else {
                                            Logger2.i (tag,
                                                       "analyzeTaskFailure: getOCETask failed: " + (responseTyped !=
                                                                                           null ?
                                                                                            responseTyped.getError () : null));
                                            final Message2 message = new
                                                Message2 (getString (R.string.problem_getting_oce_data),
                                                         Message2.MessageLevel.INFO,
                                                         null,
                                                         4,
                                                         null);
                                            showSnackbar (message);
                                        }

                                        // This runs on both paths: after a failure the task is
                                        // null, and startRetry still moves on to the connection
                                        // screen.
                                        startRetry (responseTyped != null ? responseTyped.getTask () : null);
                                    }
                                });
    }


    private
    void startRetry (@Nullable final GetOceTasksResponse.Task task) {
        // A null task skips the id check; only a returned task whose id differs from taskId stops
        // here, and then nothing further is shown.
        if ((task != null) && !Objects.equals (task.getTaskId (), taskId)) {
            Logger2.i (tag,
                       "startRetry: retrying the wrong task (expected: " + taskId + "; got: " + task.getTaskId ());
            return;
        }

        navigateToConnection ();
    }


    private
    void navigateToConnection () {
        Logger2.i (tag,
                   "navigateToOCEConnectionFragment:");

        final SettingsOceConnectionFragment fragment = SettingsOceConnectionFragment.factory.newInstance (true);

        // replace swaps out whatever fragment fills the content area; commitAllowingStateLoss lets
        // the commit proceed even after the activity's state has been saved.
        getSupportFragmentManager ().beginTransaction ()
                                    .replace (R.id.activity_single_fragment_content,
                                        fragment).commitAllowingStateLoss ();
    }


    private
    void doRetry () {
        Logger2.i (tag,
                   "doRetry:");

        // Shares the busy flag with analyzeTaskFailure, so a retry cannot start while the task
        // fetch is pending, nor can two retries overlap.
        if (busy) {
            Logger2.i (tag,
                       "doRetry: busy; ignoring");
            return;
        }

        setBusy (true);

        final OceCommandsApi                commandsApi = OceCommandsApi.instance;
        final ApiResponse.ResponseListener  listener    = new ApiResponse.ResponseListener () {


            @Override
            public
            void onEvent (@NonNull final Object responseLeaked,
                          final int resultId) {
                setBusy (false);

                final BaseResponse responseTyped = responseLeaked instanceof Result.Failure
                                                               ? null
                                                               : (BaseResponse) responseLeaked;

                final boolean success = (responseTyped != null) && Objects.equals (responseTyped.getSuccess (),
                                                                                   Boolean.TRUE);
                if (success) {
                    Logger2.i (tag,
                               "doRetry: retryOCETask: success");

                    // The RetryAction given here closes the activity once the dialog reports its
                    // event.
                    showMessage (R.string.oce_retry_sharing,
                                 R.string.oce_retry_sharing_msg,
                                 new RetryAction (OCERetryTaskActivity.this));

                } else {
                    Logger2.i (tag,
                               "doRetry: retryOCETask: failed: " + (responseTyped != null
                                                                    ? responseTyped.getError ()
                                                                    : null));
                    final Message2 message = new
                        Message2 (getString (R.string.problem_retrying_oce_add_task),
                                  Message2.MessageLevel.ACKNOWLEDGE,
                                  null,
                                  4,
                                  null);
                    showSnackbar (message);
                }
            }
        };

        commandsApi.retryOceTask (OCERetryTaskActivity.this,
                                  getViewModel (),
                                  taskId,
                                  listener);
    }


    private
    void setBusy (final boolean busyLeaked) {
        busy = busyLeaked;

        // The progress bar is looked up on each call and may be absent from the layout, in which
        // case only the flag changes.
        final ProgressBar progressBar
            = findViewById (R.id.activity_single_fragment_progress);
        if (progressBar != null) {
            progressBar.setVisibility (busyLeaked
                                       ? View.VISIBLE
                                       : View.GONE);
        }
    }


    private
    OceApi getViewModel () {
        return viewModel.getValue ();
    }


    private
    void showMessage (final int titleStringId,
                      final int messageStringId,
                      @Nullable final Function0<Unit> closeAction) {
        Logger2.i (tag,
                   "showMessage:");

        MessageDialog messageDialog = new MessageDialog (this,
                                                         titleStringId,
                                                         messageStringId,
                                                         null,
                                                         R.string.ok,
                                                         null,
                                                         false,
                                                         104,
                                                         null);
        // Whatever event the dialog reports, invokeCallback runs the close action if one was
        // given; the event id is never inspected.
        messageDialog.show (eventId -> {
            invokeCallback (closeAction,
                            eventId);
        });
    }


    private static
    void invokeCallback (@Nullable final Function0<Unit> closeAction,
                         final int eventId) {
        if (closeAction != null) {
            closeAction.invoke ();
        }
    }


    @Override
    public
    void onSubmit (@NonNull final FormSpec form) {
        Logger2.i (tag,
                   "showForm: " + form);

        // Passing this as listener routes the dialog's save and dismiss events back to onFormSaved
        // and onFormDismissed.
        final FormDialogFragment fragment = FormDialogFragment.factory.newInstance (form);
        fragment.setListener (this);

        fragment.show (getSupportFragmentManager (),
                            "Form");
    }


    @Override
    public
    void onFormSaved (final int formId) {
        Logger2.i (tag,
                   "onFormSaved: formId=" + formId);

        // Only form id 1 triggers a retry; saves with any other id, and every dismissal, do
        // nothing.
        switch (formId) {
            case 1:
                doRetry ();
                break;
            default:
                break;
        }
    }


    @Override
    public
    void onFormDismissed (final int formId) {}


    private
    void showSnackbar (@NonNull final Message2 messageData) {
        InfoPresenter.presentMessageForActivity$default(this, messageData, null, 4, null);
    }
}
