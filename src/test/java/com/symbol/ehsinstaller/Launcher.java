package com.symbol.ehsinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part only: starts EHSinstaller on the Robolectric host as Android's launcher would,
 * on the device given by -Dmanufacturer and -Dbrand, and prints the app's log and any dialog.
 * The plain test run leaves it alone; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        EHSinstallerTest.launch(System.getProperty("manufacturer", ""), System.getProperty("brand", ""));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EHSinstaller")) {
            System.out.println(item.tag + ": " + item.msg);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            System.out.println("  " + shadowOf(dialog).getMessage());
            System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        }
    }
}
