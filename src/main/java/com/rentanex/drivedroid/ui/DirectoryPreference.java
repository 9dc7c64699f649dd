/*
 * Dialog preference for choosing a directory path. The dialog shows the persisted path (by default
 * "images" under the public Downloads directory), and a search button launches an external
 * directory picker whose result fills the text field. The path is saved only when the dialog
 * closes positively. Picker results come back through the host's ActivityResultRegistrar, so the
 * preference must live in an activity that is both a PreferenceActivity and a registrar.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.common.managers.OnActivityResultListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.R;

import java.io.File;

public class DirectoryPreference extends DialogPreference {
    private View dialogView;
    PreferenceActivity activity;
    ActivityResultRegistrar resultRegistrar;

    public DirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.directoryeditlayout);

        // Both casts throw ClassCastException unless the hosting context implements both types.
        activity = (PreferenceActivity)context;
        resultRegistrar = (ActivityResultRegistrar)context;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Kept so onDialogClosed can read the edited path; it is reassigned on each bind.
        dialogView = view;

        final TextView textView = (TextView) view.findViewById(R.id.path);
        ImageButton searchButton = (ImageButton) view.findViewById(R.id.search);

        // Used when nothing has been persisted yet.
        String defaultPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "images").getAbsolutePath();

        String currentPath = getPersistedString(defaultPath);
        textView.setText(currentPath);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
                // Registered before launching, so the returned request code routes the picker's
                // answer back to this listener.
                int requestCode = resultRegistrar.registerActivityResult(new OnActivityResultListener() {
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String path = data.getData().getPath();

                            // Picker paths under these prefixes are swapped to the
                            // /storage/emulated/0 form when that location exists; for example,
                            // /sdcard/isos becomes /storage/emulated/0/isos.
                            for (String incompatiblePath : ImmutableList.of("/storage/emulated/legacy", "/sdcard")) {
                                if (path.startsWith(incompatiblePath)) {
                                    String compatiblePath = "/storage/emulated/0" + path.substring(incompatiblePath.length());
                                    File compatiblePathFile = new File(compatiblePath);
                                    if (compatiblePathFile.exists()) {
                                        DLog.warn("Got incompatible path from directory picker (" + incompatiblePath + ") and alternative path (" + compatiblePath + ") exists; rewriting path");
                                        path = compatiblePath;
                                    } else {
                                        DLog.warn("Got incompatible path from directory picker (" + incompatiblePath + ") but alternative path (" + compatiblePath + ") does not exists; keeping original path");
                                    }
                                }
                            }

                            // Only the text field changes here; nothing is persisted until the
                            // dialog is confirmed.
                            textView.setText(path);
                        }
                    }
                });
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "Picking directories is only supported for OI File Manager", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            TextView textView = (TextView) dialogView.findViewById(R.id.path);

            String newPath = textView.getText().toString();
            // An empty field keeps the previously persisted value.
            if (newPath.length() != 0) {
                persistString(newPath);
            }
        }
    }
}
