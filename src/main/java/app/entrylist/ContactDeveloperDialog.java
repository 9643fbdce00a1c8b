/*
 * Builds a feedback dialog that shows the user's device and app details next to a message field.
 * onCreate inflates the layout, keeps its views in public fields and fills the details text from
 * Build values and the package's version name. onCreateDialog then adds a MessageTextWatcher to
 * the message field and wraps the same inflated view in an AlertDialog whose send button is
 * handled by a SendFeedbackListener holding this fragment. validateMessage marks a blank message
 * with an error and runs again after every edit through the watcher. The fragment lifecycle calls
 * onCreate before onCreateDialog, and the second relies on the fields the first sets.
 */
package app.entrylist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.congoactualite.R;
import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;
import listener.SendFeedbackListener;

/**
 * Dialog to send feedback to the developer.
 */
public class ContactDeveloperDialog extends DialogFragment {

    /**
     * Inflated once in onCreate with no parent, then passed to the builder as the dialog's whole
     * content.
     */
    public View dialogView;
    public TextInputLayout messageLayout;
    public EditText messageInput;
    public TextView deviceDetails;
    public Spinner subjectSpinner;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes variables.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_contact_developer, null);
        subjectSpinner = dialogView.findViewById(R.id.subject_spinner);
        messageLayout = dialogView.findViewById(R.id.input_layout_massage);
        messageInput = dialogView.findViewById(R.id.input_message);
        deviceDetails = dialogView.findViewById(R.id.device_details);

        // Shows some information like: software version, model, etc...
        if (getActivity() != null) {
            // Any exception, such as a missing package entry, is only logged, so the details view
            // keeps whatever text the layout gave it.
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().
                        getPackageInfo(getActivity().getPackageName(), 0);

                // Each line is a localized label, a colon and the value, for example label: MODEL
                // (PRODUCT) then label: vRELEASE (INCREMENTAL); the app version line ends without
                // a newline.
                String details = getString(R.string.dialog_item_device_model);
                details += ": " + Build.MODEL + " (" + Build.PRODUCT + ")\n";
                details += getString(R.string.dialog_item_device_manufacturer);
                details += ": " + Build.MANUFACTURER + "\n";
                details += getString(R.string.dialog_item_device_customization);
                details += ": " + Build.BRAND + "\n";
                details += getString(R.string.dialog_item_device_os);
                details += ": v" + Build.VERSION.RELEASE;
                details += " (" + Build.VERSION.INCREMENTAL + ")\n";
                details += getString(R.string.dialog_item_app_version);
                details += ": " + packageInfo.versionName;
                deviceDetails.setText(details);

            } catch (Exception e) {
                Timber.d("onCreate() error= %s", e.getMessage());
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity the base dialog is returned, without the custom view, the watcher or
        // the buttons.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Adds the listeners for validation.
        messageInput.addTextChangedListener(new MessageTextWatcher(messageInput));

        // Builds the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.nav_drawer_feedback));
        // The listener gets this fragment, through which it can reach the public fields and
        // validateMessage.
        builder.setPositiveButton(R.string.button_send, new SendFeedbackListener(this));
        // A null listener still closes the dialog on cancel, because AlertDialog dismisses after
        // any button click.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * Validates the message.
     *
     * @return true or false if it is validated.
     */
    public final boolean validateMessage() {
        // Trimming makes a message of only spaces count as empty, so "   " fails and shows the
        // error.
        if (messageInput.getText().toString().trim().isEmpty()) {
            messageLayout.setError(getString(R.string.error_enter_message));
            // The keyboard is shown for the message only when the focus request succeeds and an
            // activity is attached.
            if (messageInput.requestFocus()) {
                if (getActivity() != null) {
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
            // The error stays set until a later call finds non-blank text.
            return false;
        } else {
            // Turning the error off also removes the space the layout reserved for the error text.
            messageLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The text watcher for the message EditText.
     */
    public class MessageTextWatcher implements TextWatcher {

        /**
         * Its id chooses which check runs after each edit.
         */
        public final View view;

        private MessageTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every change, so the error appears once the text becomes blank and clears
         * with the first non-space character.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Validates only when the user types something.
            switch (view.getId()) {
                // Views with any other id trigger no check.
                case R.id.input_message:
                    validateMessage();
                    break;
            }
        }
    }

}
