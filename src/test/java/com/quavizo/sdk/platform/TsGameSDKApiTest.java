/*
 * Shows that TsGameSDKApi.exit opens a dialog whose positive button, negative button and cancel
 * each reach a different ExitCallBack method, one fresh dialog per answer.
 */
package com.quavizo.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.quavizo.sdk.callback.ExitCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TsGameSDKApiTest {

    private final List<String> calls = new ArrayList<String>();

    @Test
    public void exitDialogReachesEachAnswer() {
        Activity game = Robolectric.setupActivity(Activity.class);
        ExitCallBack exit = new ExitCallBack() {
            public void onExit() {
                calls.add("exit");
            }

            public void onContinueGame() {
                calls.add("continue");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        // 0 matches no button constant here and stands for cancelling the dialog, so the expected
        // order is exit, continue, cancel.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0}) {
            TsGameSDKApi.getInstance().exit(game, 0, exit, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (button == 0) {
                dialog.cancel();
            } else {
                dialog.getButton(button).performClick();
            }
            // Runs callbacks posted by the dialog before the next round opens another one.
            shadowOf(game.getMainLooper()).idle();
        }
        assertEquals("[exit, continue, cancel]", calls.toString());
    }
}
