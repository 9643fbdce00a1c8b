/*
 * Handles the dialog's send button. Once the dialog's own validation passes, it builds a mailto
 * intent from the selected subject, the message field and the device details.
 */
package listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.app.congoactualite.R;

import app.entrylist.ContactDeveloperDialog;
import app.ui.support.MainDialogClickListener;

/**
 * The send button of the contact-developer dialog: when the message is valid, mails the subject,
 * the message and the device details to the developer.
 */
public final class SendFeedbackListener implements DialogInterface.OnClickListener {
    public final ContactDeveloperDialog dialog;

    public SendFeedbackListener(ContactDeveloperDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // If validation fails, nothing is sent.
        if (!dialog.validateMessage()) {
            return;
        }
        // ACTION_SENDTO with a mailto uri restricts the choice of handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + dialog.getString(R.string.developer_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(dialog.subjectSpinner.getSelectedItem()));
        // One blank line separates the message from the device details.
        intent.putExtra(Intent.EXTRA_TEXT, dialog.messageInput.getText() + "\n\n" + dialog.deviceDetails.getText());
        // does nothing when no mail app is installed
        MainDialogClickListener.safeStartActivity(dialog.getActivity(), intent);
    }
}
