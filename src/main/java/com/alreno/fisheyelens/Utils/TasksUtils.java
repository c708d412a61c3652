/*
 * Runs a Runnable on AsyncTask's thread pool while a ProgressDialog is shown, then on the UI
 * thread either shows an error toast or runs the follow-up Runnable and redraws the view. The
 * progress variant animates a horizontal bar over an estimated time and switches to a spinner if
 * the work outlasts it. The simple variants show a spinner and can retry after OutOfMemoryError
 * through a listener. Every variant shares the static is_in_process flag and the single static
 * dialog reference, so overlapping tasks overwrite each other's state.
 */
package com.alreno.fisheyelens.Utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.alreno.fisheyelens.GeneralView;
import com.alreno.fisheyelens.R;

public class TasksUtils {

    /**
     * Set true in onPreExecute and false on finish or cancel by whichever task gets there;
     * volatile makes the latest write visible to other threads.
     */
    public static volatile boolean is_in_process = false;

    /**
     * Only the most recently created dialog is tracked. Starting another task replaces this
     * reference, so cancelProgressDialog only dismisses the latest dialog, and then drops it.
     */
    private static ProgressDialog progressDialogLoading;

    /**
     * Dismisses only a dialog that is showing, then drops the reference. If dismiss throws, the
     * exception is printed and the reference is kept.
     */
    private static void cancelProgressDialog(){
        try {
            if (progressDialogLoading != null && progressDialogLoading.isShowing())
                progressDialogLoading.dismiss();
            progressDialogLoading = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * estimated_time is in milliseconds and sets how long the bar takes to go from 0 to 100.
     */
    public static void start_new_progress_task(GeneralView view, Runnable general_runnable, Runnable post_runnable, int estimated_time) {

        new AsyncTask<Void, Void, Void>() {

            ObjectAnimator progressAnimator;

            private boolean is_have_error;

            // A lock for each task that pairs the is_in_process check with the dialog swap in the
            // animation's end handler and in onPostExecute.
            Object lock_progress_dialog_loading = new Object();

            // Moves the bar to its end time.
            @Override
            protected void onCancelled() {
                is_in_process = false;
                progressAnimator.setCurrentPlayTime(estimated_time);
            }

            @Override
            protected void onPreExecute() {
                is_in_process = true;
                is_have_error = false;


                progressDialogLoading = new ProgressDialog(view.getContext());
                progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                progressDialogLoading.setCancelable(true);
                progressDialogLoading.setMessage(view.getResources().getString(R.string.generating_png));
                progressDialogLoading.show();

                // Drives the dialog's "progress" property through its setter, linearly over
                // estimated_time, so the bar reaches 100 when the estimate runs out.
                progressAnimator = ObjectAnimator.ofInt(progressDialogLoading, "progress", 0, 100);
                progressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // If the task has already finished, the dialog holding the full bar is
                        // closed 300 ms later instead.
                        synchronized (lock_progress_dialog_loading) {

                            if (is_in_process) {
                                // the estimated time is over but the task still runs: switch to an indeterminate dialog
                                cancel_dialog();

                                // Replaces the static reference, so the later cancel_dialog in
                                // onPostExecute dismisses this spinner.
                                progressDialogLoading = new ProgressDialog(view.getContext());
                                progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                                progressDialogLoading.setCancelable(true);
                                progressDialogLoading.setMessage(view.getResources().getString(R.string.loading));
                                progressDialogLoading.show();
                            } else
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancel_dialog();
                                    }
                                }, 300L);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                progressAnimator.setDuration(estimated_time);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
            }

            private void cancel_dialog() {
                cancelProgressDialog();
            }

            // Only Exception subclasses are caught and turned into the error flag; an Error is not
            // caught here.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    general_runnable.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    is_have_error = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // On error the follow-up is skipped and the view is not redrawn.
                if (is_have_error) {
                    AlrenoToast.showNewToast(view.getContext(), R.string.error, Toast.LENGTH_LONG);
                } else {
                    if(post_runnable != null)
                        post_runnable.run();


                    // Cleared before invalidate, so the redraw sees initiated as false.
                    view.initiated=false;
                    view.invalidate();
                }

                // A bar still animating is jumped to its end and left to the end handler, which
                // now sees is_in_process false. Otherwise the spinner set up by that handler is
                // dismissed here.
                synchronized (lock_progress_dialog_loading) {
                    is_in_process = false;
                    if (progressAnimator.isRunning())
                        progressAnimator.setCurrentPlayTime(estimated_time);
                    else cancel_dialog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A negative estimate picks the spinner variant with no OOM listener; zero or more picks the
     * progress bar. Example: -1 shows a spinner, 2000 shows a two-second bar.
     */
    public static void start_new_simply_task(GeneralView view, Runnable general_runnable, Runnable post_runnable, int estimated_time) {
        if (estimated_time < 0) {
            start_new_simply_task(view, general_runnable, post_runnable, null);
        } else start_new_progress_task(view, general_runnable, post_runnable, estimated_time);
    }

    public static void start_new_simply_task(GeneralView view, Runnable general_runnable, Runnable post_runnable) {
        start_new_simply_task(view, general_runnable, post_runnable, null);
    }

    /**
     * Called on the worker thread after each OutOfMemoryError, before the next attempt.
     */
    public interface OnOOMemoryListener{
        void oom_error();
    }

    /**
     * The dialog is built on the calling thread before the task starts and shown in onPreExecute.
     * With a null share_view there is no toast and no redraw.
     */
    public static void start_new_simply_task(GeneralView share_view, Runnable general_runnable, Runnable post_runnable, OnOOMemoryListener oom_listener) {

        if(share_view != null){
            progressDialogLoading = new ProgressDialog(share_view.getContext());
            progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogLoading.setCancelable(true);
            progressDialogLoading.setMessage(share_view.getResources().getString(R.string.loading));
        }

        new AsyncTask<Void, Void, Void>() {

            private boolean is_have_error;

            @Override
            protected void onCancelled() {
                is_in_process = false;
                cancelProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                is_in_process = true;
                is_have_error = false;
                if(progressDialogLoading != null)
                    try {
                        progressDialogLoading.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }

            @Override
            protected Void doInBackground(Void... runnables) {

                // With a listener the work runs at most three times. Example: three
                // OutOfMemoryErrors in a row call the listener three times, bring the counter to 0
                // and end the loop with oom_error still true. Without a listener, the first
                // OutOfMemoryError ends the loop.
                boolean oom_error = true;
                int oom_iter_number = 3;

                // retry after an OutOfMemoryError as long as a listener can free memory
                while (oom_error && (oom_iter_number > 0)) {

                    try {
                        general_runnable.run();
                        oom_error = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        is_have_error = true;
                        break;
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        oom_iter_number--;
                        oom_error = true;

                        if(oom_listener != null)
                            oom_listener.oom_error();
                        else {
                            is_have_error = true;
                            break;
                        }
                    }

                }

                // Marks the case where every retry ran out of memory.
                if(oom_error) is_have_error = true;

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // The dialog is closed before the result is handled, on both success and error.
                cancelProgressDialog();

                if (is_have_error) {
                    if(share_view != null)
                        AlrenoToast.showNewToast(share_view.getContext(), R.string.error, Toast.LENGTH_LONG);
                } else {
                    if(post_runnable != null)
                        post_runnable.run();
                    if(share_view!=null)
                    {
                        share_view.initiated=false;
                        share_view.invalidate();
                    }
                }
                is_in_process = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Same flow as the GeneralView variant, but it takes a Context and never redraws a view; a
     * null context means no dialog and no toast.
     */
    public static void start_new_simple_task(Context context, Runnable general_runnable, Runnable post_runnable, OnOOMemoryListener oom_listener) {

        if(context != null){
            progressDialogLoading = new ProgressDialog(context);
            progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogLoading.setCancelable(true);
            progressDialogLoading.setMessage(context.getResources().getString(R.string.loading));
        }

        new AsyncTask<Void, Void, Void>() {

            private boolean is_have_error;

            @Override
            protected void onCancelled() {
                is_in_process = false;
                cancelProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                is_in_process = true;
                is_have_error = false;
                if(progressDialogLoading != null)
                    try {
                        progressDialogLoading.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }

            @Override
            protected Void doInBackground(Void... runnables) {

                boolean oom_error = true;
                int oom_iter_number = 3;

                // retry after an OutOfMemoryError as long as a listener can free memory
                while (oom_error && (oom_iter_number > 0)) {

                    try {
                        general_runnable.run();
                        oom_error = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        is_have_error = true;
                        break;
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        oom_iter_number--;
                        oom_error = true;

                        if(oom_listener != null)
                            oom_listener.oom_error();
                        else {
                            is_have_error = true;
                            break;
                        }
                    }

                }

                if(oom_error) is_have_error = true;

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                cancelProgressDialog();

                if (is_have_error) {
                    if(context != null)
                        AlrenoToast.showNewToast(context, R.string.error, Toast.LENGTH_LONG);
                } else {
                    if(post_runnable != null)
                        post_runnable.run();
                }
                is_in_process = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the view's context and no OOM listener, so the work runs only once and an
     * OutOfMemoryError is reported as an error.
     */
    public static void start_new_simple_task_with_progress_bar(View view_context, Runnable general_runnable, Runnable post_runnable) {
        start_new_simple_task(view_context.getContext(), general_runnable, post_runnable, null);
    }

}
