/*
 * Shows simple alert dialogs with one confirm button over an activity and keeps each dialog it
 * shows, so that clear() can dismiss them together.
 */
package com.device.nativeui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** Keeps the dialogs it shows, so that clear() can dismiss them all. */
public class DialogUtil {
    private static final DialogUtil INSTANCE = new DialogUtil();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public void showAlert(Activity activity, String title, String message) {
        // A null or finishing activity is skipped, and the call then does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).create();
        dialog.show();
        dialogs.add(dialog);
    }

    public void clear() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The list is emptied even of dialogs the user already closed, so afterwards it holds only
        // dialogs shown since this clear.
        dialogs.clear();
    }
}
