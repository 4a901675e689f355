/*
 * Builds the app's dialogs. It has MaterialDialog helpers for loading, chat-over, reconnecting,
 * confirm and choice prompts, plus flows that wire their own buttons for review, rating and abuse
 * reports, and a helper that cancels a notification. The review flow leads either to the rating
 * dialog or to a feedback-mail confirm. Saying no there, or choosing "don't ask" or the store from
 * the rating dialog, clears the vote flag through AppPreferences, while "not now" leaves it set.
 * The report flow packs the chosen category and description into a ChatReport and passes it to the
 * caller's MessageListener.
 */
package unnamed;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.zalvabex.chatstranger.R;

public class DialogFactory {
    /**
     * Shows an indeterminate spinner that neither back nor an outside tap can close, so the caller
     * must dismiss it.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(context.getString(R.string.loading))
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * The dialog cannot be cancelled, so the positive button, which runs the listener, is the only
     * way to close it.
     */
    public static MaterialDialog createChatOverDialog(Context context,
                                        MaterialDialog.SingleButtonCallback listener) {
        return new MaterialDialog.Builder(context)
                .content(context.getString(R.string.chat_over))
                .onPositive(listener)
                .positiveText(context.getString(R.string.ok))
                .contentColor(ContextCompat.getColor(context, R.color.text_black))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
    }

    /**
     * The positive button is labelled cancel and runs the listener. autoDismiss closes the dialog
     * after that tap, while back and outside taps are blocked.
     */
    public static MaterialDialog createReconnectingDialog(Context context,
                                            MaterialDialog.SingleButtonCallback listener) {
        return new MaterialDialog.Builder(context)
                .title(R.string.reconnecting)
                .content(context.getString(R.string.loading))
                .progress(true, 0)
                .onPositive(listener)
                .positiveText(context.getString(R.string.cancel))
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
    }

    /**
     * Only the positive button runs the listener; the negative button has no callback of its own.
     */
    public static MaterialDialog createConfirmDialog(Context context, String text,
                                       MaterialDialog.SingleButtonCallback listener) {
        return new MaterialDialog.Builder(context)
                .content(text)
                .contentColor(ContextCompat.getColor(context, R.color.text_black))
                .positiveText(context.getString(R.string.ok))
                .negativeText(context.getString(R.string.cancel))
                .onPositive(listener)
                .build();
    }

    /**
     * Lists the R.array.items strings and passes the tapped item to the listener.
     */
    public static MaterialDialog createChoiceDialog(Context context,
                                      MaterialDialog.ListCallback listener) {
        return new MaterialDialog.Builder(context)
                .title(R.string.message)
                .items(R.array.items)
                .itemsCallback(listener)
                .build();
    }

    /**
     * Shows a full-width sheet anchored to the bottom of the screen. The window background is
     * transparent, so only the layout's own shapes are drawn, and the DialogSlideAnim theme
     * wrapper sets the dialog's style.
     */
    public static void showReviewDialog(final Context context) {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(context,
                R.style.DialogSlideAnim));
        dialog.setContentView(R.layout.dialog_review);
        TextView yes = (TextView) ButterKnife.findById(dialog, R.id.textYes);
        TextView no = (TextView) ButterKnife.findById(dialog, R.id.textNo);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rating dialog before closing this one.
                showRateDialog(context);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The confirm dialog offers to write feedback by mail; its OK button builds an
                // ACTION_SEND intent.
                DialogFactory.createConfirmDialog(context,
                        context.getString(R.string.send_feedback),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction button) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                        new String[]{"feedback@mail.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Feedback Stranger Chat app");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                // The message/rfc822 type limits the chooser to apps that handle
                                // email.
                                emailIntent.setType("message/rfc822");
                                context.startActivity(Intent.createChooser(emailIntent,
                                        "Choose an Email client:"));
                            }
                        }).show();
                // Runs right after the confirm dialog is shown, so the vote prompt is turned off
                // whether or not the user then sends feedback.
                AppPreferences.getInstance(context).setVoteEnabled(false);
            }
        });

        dialog.show();
    }

    /**
     * The dialog has three buttons. "Not now" only closes it and leaves the vote flag as it is.
     * "Don't ask" and "okay" both turn the flag off, and "okay" also opens this app's store
     * listing by package name.
     */
    private static void showRateDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .show();
        TextView okay = (TextView) ButterKnife.findById(view, R.id.textOkay);
        TextView later = (TextView) ButterKnife.findById(view, R.id.textNotNow);
        TextView no = (TextView) ButterKnife.findById(view, R.id.textDontAsk);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppPreferences.getInstance(context).setVoteEnabled(false);
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Utils.openStoreListing(context, context.getPackageName());
                AppPreferences.getInstance(context).setVoteEnabled(false);
            }
        });
    }

    /**
     * Cancels a posted notification by the id it was shown with.
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void showReportDialog(final Context context,
                                        final MessageListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .show();
        final RadioGroup group = (RadioGroup) ButterKnife.findById(view, R.id.radiogroup_report);
        TextView cancel = (TextView) ButterKnife.findById(view, R.id.btnCancel);
        TextView report = (TextView) ButterKnife.findById(view, R.id.btnReport);
        final EditText descriptionEdit = (EditText) ButterKnife.findById(view, R.id.edittext_description);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The report button reads the checked id from the radio group and looks up that button to
        // use its label as the category, so a radio button must be checked.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) ButterKnife.findById(group, selectedId);
                ChatReport chatReport = new ChatReport();
                chatReport.setCategory(radioButton.getText().toString());
                // The description is trimmed, so whitespace-only input becomes an empty string.
                chatReport.setDescription(descriptionEdit.getText().toString().trim());
                // The listener gets the report before the dialog closes. The toast only announces
                // sending and does not wait for a result.
                listener.onMessage(chatReport);
                dialog.dismiss();
                Toast.makeText(context, context.getString(R.string.report_sending_the_report), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
