// Stand-in for the Xiaomi game-center SDK (a sign-in service that can't be had here): a plain
// in-process fake of the members the library calls.
package com.xiaomi.gamecenter.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

public class MiCommplatform {
    /** Code given to finishLoginProcess when login is tried before onUserAgreed. */
    public static final int LOGIN_NOT_AGREED = -102;
    /** Request code used by requestPermission. */
    public static final int PERMISSION_REQUEST_CODE = 4001;
    /** onExit codes: the exit button, and the cancel button. */
    public static final int EXIT_CONFIRMED = 10001;
    public static final int EXIT_CANCELLED = 10000;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private volatile boolean userAgreed;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity) {
        activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE},
                PERMISSION_REQUEST_CODE);
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Answers later on the main looper: a new account once the user agreed, else an error. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final boolean agreed = userAgreed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (agreed) {
                    listener.finishLoginProcess(0, new MiAccountInfo(
                            UUID.randomUUID().toString(), UUID.randomUUID().toString()));
                } else {
                    listener.finishLoginProcess(LOGIN_NOT_AGREED, null);
                }
            }
        });
    }

    /** Shows an exit dialog: "Exit" answers 10001, "Cancel" answers 10000. */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit(EXIT_CONFIRMED))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onExit(EXIT_CANCELLED))
                .setCancelable(false)
                .show();
    }
}
