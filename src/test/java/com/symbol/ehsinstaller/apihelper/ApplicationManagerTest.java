/*
 * Checks ApplicationManager under Robolectric. A readable APK copied from the assets is installed
 * and reported once, with its archive package name and code 1. An unreadable path is rejected
 * before any install session exists.
 */
package com.symbol.ehsinstaller.apihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void installsFileAndReportsItsPackageAsSucceeded() throws Exception {
        File apk = new File(context.getFilesDir(), "ehs_mot.apk");
        Files.copy(Paths.get("src/main/assets/ehs_mot.apk"), apk.toPath());
        List<Object> results = new ArrayList<>();
        ApplicationManager am = new ApplicationManager(context);
        am.setOnInstalledPackaged((packageName, returnCode) -> results.addAll(Arrays.asList(packageName, returnCode)));
        am.installPackage(apk.getPath());
        // The listener is only called from the session callback, which is delivered through the
        // main looper, so results stays empty until the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("org.example.placeholder.a", 1), results);
    }

    @Test
    public void unreadablePathRaisesIllegalArgumentAndCommitsNothing() {
        ApplicationManager am = new ApplicationManager(context);
        am.setOnInstalledPackaged((packageName, returnCode) -> fail("reported " + returnCode));
        // An empty path gives a File whose canRead() is false, so the exception is thrown before
        // createSession. The failing listener and the empty session list confirm that nothing was
        // reported or committed.
        assertThrows(IllegalArgumentException.class, () -> am.installPackage(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(context.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }
}
