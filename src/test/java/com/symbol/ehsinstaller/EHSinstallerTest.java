/*
 * Drives the EHSinstaller activity under Robolectric with faked manufacturer and brand values and
 * checks which device identities lead to an install and which to a refusal dialog. launch fakes
 * the Build fields, starts the activity and drains the main looper. assertInstalls then compares
 * the copied asset byte for byte and checks its permissions, that the activity finishes and the
 * success log line.
 */
package com.symbol.ehsinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EHSinstallerTest {

    /**
     * The faked Build values are set first so they are already in place when setup() takes the
     * activity through create, start and resume. Idling the main looper afterwards runs any work
     * the activity posted, so callers see the final state.
     */
    static EHSinstaller launch(String manufacturer, String brand) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        EHSinstaller activity = Robolectric.buildActivity(EHSinstaller.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects the named asset copied unchanged into the activity's files directory, readable and
     * executable but not writable by others, the activity finishing, and the exact success message
     * under the EHSinstaller tag.
     */
    private static void assertInstalls(String manufacturer, String brand, String apk) throws Exception {
        EHSinstaller activity = launch(manufacturer, brand);
        Path copied = activity.getFilesDir().toPath().resolve(apk);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", apk)), Files.readAllBytes(copied));
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(copied);
        assertTrue(permissions.contains(PosixFilePermission.OTHERS_READ));
        assertTrue(permissions.contains(PosixFilePermission.OTHERS_EXECUTE));
        assertFalse(permissions.contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("EHSinstaller").stream()
                .anyMatch(item -> item.msg.equals("EHS Installation -  succeeded")));
    }

    @Test
    public void motorolaSolutionsDeviceInstallsMotPackage() throws Exception {
        assertInstalls("Motorola Solutions", "", "ehs_mot.apk");
    }

    @Test
    public void gigabyteBrandedMotorolaSolutionsInstallsMotPackage() throws Exception {
        assertInstalls("GIGABYTE", "Motorola Solutions", "ehs_mot.apk");
    }

    @Test
    public void zebraTechnologiesDeviceInstallsSymbolPackage() throws Exception {
        assertInstalls("Zebra Technologies", "", "ehs_symbol.apk");
    }

    @Test
    public void otherDevicesGetRefusalDialogAndNothingIsInstalled() {
        // The refused pairs are a plain other maker, the Motorola Solutions brand under a maker
        // other than GIGABYTE, and GIGABYTE with another brand.
        String[][] devices = { { "samsung", "samsung" }, { "Motorola Inc", "Motorola Solutions" },
                { "GIGABYTE", "Acme" } };
        for (int i = 0; i < devices.length; i++) {
            EHSinstaller activity = launch(devices[i][0], devices[i][1]);
            // Shown dialogs pile up across launches within one test, so after launch i exactly i +
            // 1 have been shown, for example 3 after the third.
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.im_sorry), shadowOf(dialog).getTitle().toString());
            assertEquals(activity.getString(R.string.non_moto_device_warning),
                    shadowOf(dialog).getMessage().toString());
            assertEquals(activity.getString(android.R.string.ok),
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // A refused device gets no copied file and no install session, and the activity is
            // left open.
            assertEquals(0, activity.getFilesDir().list().length);
            assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
            assertFalse(activity.isFinishing());
        }
    }
}
