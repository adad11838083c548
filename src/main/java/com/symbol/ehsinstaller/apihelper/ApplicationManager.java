package com.symbol.ehsinstaller.apihelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * Installs an APK file through a PackageInstaller session and reports the result to an
 * OnInstalledPackaged listener.
 * 
 */
public class ApplicationManager {

    /** Return codes handed to the listener: 1 for a successful install, as its callers check. */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED = -110;

    private final Context context;
    private OnInstalledPackaged onInstalledPackaged;

    public ApplicationManager(Context context) {
        this.context = context;
    }

    public void setOnInstalledPackaged(OnInstalledPackaged onInstalledPackaged) {
        this.onInstalledPackaged = onInstalledPackaged;
    }

    /**
     * Writes the APK at apkFile into a new install session and commits it. The result reaches
     * the listener once the session has finished.
     * 
     * @param apkFile
     *            path of the APK file
     * @throws IllegalArgumentException
     *             if the file can't be read
     * @throws InvocationTargetException
     *             if the package installer fails to take the file
     */
    public void installPackage(String apkFile)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        File file = new File(apkFile);
        if (!file.canRead()) {
            throw new IllegalArgumentException("Cannot read APK file: " + apkFile);
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile, 0);
        final String packageName = info == null ? null : info.packageName;
        final PackageInstaller installer = pm.getPackageInstaller();
        try {
            final int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
                @Override
                public void onFinished(int id, boolean success) {
                    if (id != sessionId) {
                        return;
                    }
                    installer.unregisterSessionCallback(this);
                    onInstalledPackaged.packageInstalled(packageName,
                            success ? INSTALL_SUCCEEDED : INSTALL_FAILED);
                }

                @Override
                public void onCreated(int id) {
                }

                @Override
                public void onBadgingChanged(int id) {
                }

                @Override
                public void onActiveChanged(int id, boolean active) {
                }

                @Override
                public void onProgressChanged(int id, float progress) {
                }
            });
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(file);
                        OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
                Intent intent = new Intent("com.symbol.ehsinstaller.INSTALL_COMMITTED")
                        .setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, sessionId, intent,
                        PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        }
    }
}
