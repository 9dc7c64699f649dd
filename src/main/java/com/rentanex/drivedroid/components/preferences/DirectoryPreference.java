/*
 * A settings entry that edits a directory path in a dialog. When the dialog binds, its text field
 * shows the stored path, or a Downloads/images default if none is stored. A search button launches
 * an external directory picker through the injected ActivityResultManager and writes the picked
 * path into the field. Two older storage prefixes are rewritten to /storage/emulated/0 when that
 * directory exists. Closing the dialog with the positive button saves the field's text unless it
 * is empty.
 */
package com.rentanex.drivedroid.components.preferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;
import com.rentanex.common.managers.ActivityResultManager;
import com.rentanex.common.managers.OnActivityResultListener;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.di.Components;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class DirectoryPreference extends DialogPreference {

    /**
     * Set by injection in the constructor, so it is in place before any search click.
     */
    @Inject
    ActivityResultManager activityResultManager;

    /**
     * Kept from onBindDialogView so that onDialogClosed can read the path field; it always holds
     * the most recently bound dialog.
     */
    View dialogView;

    /**
     * Inflated from preference XML; the host screen must be a BaseActivity.
     */
    public DirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.directoryeditlayout);
        // the host screen starts the directory picker for it
        Components.from(context).inject(this);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        dialogView = view;

        final TextView pathView = (TextView) view.findViewById(R.id.path);
        ImageButton searchView = ((ImageButton) view.findViewById(R.id.search));

        // The default is only shown when nothing has been persisted yet, and it is not saved until
        // the user confirms the dialog.
        File fallbackPath = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "images");

        pathView.setText(getPersistedString(fallbackPath.getAbsolutePath()));

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent("org.openintents.action.PICK_DIRECTORY");
                try {
                    // If no installed app handles the pick action, this throws
                    // ActivityNotFoundException, which the catch below turns into a short toast.
                    activityResultManager.startActivityForResult(searchIntent, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // A cancelled or failed pick leaves the field unchanged.
                            if (resultCode == Activity.RESULT_OK) {
                                String path = data.getData().getPath();

                                List<String> incompatiblePaths = ImmutableList.of(
                                        "/storage/emulated/legacy",
                                        "/sdcard"
                                );

                                // For example, a picked "/sdcard/images" loses its 7-character
                                // prefix and becomes "/storage/emulated/0/images". That replaces
                                // the path only if the directory exists; otherwise the original is
                                // kept. A rewritten path no longer starts with either prefix, so
                                // it is never rewritten twice.
                                for (String incompatiblePath : incompatiblePaths) {
                                    if (path.startsWith(incompatiblePath)) {
                                        String alternativePath = "/storage/emulated/0" + path
                                                .substring(incompatiblePath.length());

                                        if (new File(alternativePath).exists()) {
                                            DLog.log("Got incompatible path from directory picker (" + incompatiblePath + ") and alternative path (" + alternativePath + ") exists; rewriting path");
                                            path = alternativePath;
                                        } else {
                                            DLog.log("Got incompatible path from directory picker (" + incompatiblePath + ") but alternative path (" + alternativePath + ") does not exists; keeping original path");
                                        }
                                    }
                                }

                                // Only the field changes here; the value is persisted when the
                                // dialog closes with a positive result.
                                pathView.setText(path);
                            }
                        }
                    });
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Picking directories is only supported for OI File Manager", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            TextView pathView = (TextView) dialogView.findViewById(R.id.path);
            String path = pathView.getText().toString();
            // An empty field keeps the previously stored path instead of saving an empty string.
            if (path.length() != 0) {
                persistString(path);
            }
        }
    }
}
