/*
 * Installs a bundled EHS package chosen from the device's manufacturer and brand strings, on
 * startup only. onCreate registers a result listener, matches Build fields to set device, and
 * stops with an error dialog when nothing matches. On a match it runs three steps in a fixed
 * order: selectCorrectAPk sets apkName, copyApkFromAssetsToInternal writes that asset into the
 * files directory and sets apkFilePath, and installEHSapk passes the path to ApplicationManager.
 * Failures along the way are logged rather than shown.
 */
package com.symbol.ehsinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.symbol.ehsinstaller.apihelper.ApplicationManager;
import com.symbol.ehsinstaller.apihelper.OnInstalledPackaged;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * Simple Activity which would install the EHS apk from assets folder based on the device (Mot or Symbol)
 * 
 */
public class EHSinstaller extends Activity {

    private static final String TAG = EHSinstaller.class.getSimpleName();

    /**
     * Each supported maker is matched by a pair of substrings that must both appear. MOTOROLA and
     * ZEBRA also serve as the values stored in device.
     */
    private String MOTOROLA = "Motorola";
    private String SOLUTIONS = "Solutions";

    private String ZEBRA = "Zebra";
    private String TECHNOLOGIES = "Technologies";

    private String GIGABYTE = "GIGABYTE";

    /**
     * Both stay empty until selectCorrectAPk fills apkName and the copy step fills apkFilePath.
     */
    private String apkName = "", apkFilePath = "";
    private String device = "";
    private ApplicationManager am = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            // The listener is attached before installPackage is called, so the install result
            // reaches the callback below instead of being returned.
            am = new ApplicationManager(this);
            am.setOnInstalledPackaged(new OnInstalledPackaged() {
                @Override
                public void packageInstalled(String packageName, int returnCode) {

                    if (returnCode == ApplicationManager.INSTALL_SUCCEEDED) {
                        Log.d(TAG, "EHS Installation -  succeeded");
                    } else {
                        Log.d(TAG, "EHS Installation -  failed..." + returnCode);
                    }

                }
            });
            // A manufacturer such as "Motorola Solutions" contains both words and maps to
            // MOTOROLA. "Motorola Inc" lacks "Solutions" and falls through to the later branches.
            if (Build.MANUFACTURER.contains(MOTOROLA) && Build.MANUFACTURER.contains(SOLUTIONS)) {
                device = MOTOROLA;
            } else if (Build.MANUFACTURER.contains(GIGABYTE)) {
                if (Build.BRAND.contains(MOTOROLA) && Build.BRAND.contains(SOLUTIONS)) {
                    device = MOTOROLA;
                } else {
                    showNonMotoError();
                    return;
                }
            } else if (Build.MANUFACTURER.contains(ZEBRA) && Build.MANUFACTURER.contains(TECHNOLOGIES)) {
                device = ZEBRA;
            } else {
                Log.d(TAG, "---- Neither motorola nor symbol device --- ");
                showNonMotoError();
                return;
            }
            // The order matters because each step reads the field the step before it set.
            selectCorrectAPk();
            copyApkFromAssetsToInternal(); // would copy the APK from
                                           // assets to the app's
                                           // files directory
            installEHSapk();
            finish();
        } catch (Exception e) {
            // Any exception skips finish(), so the activity stays open.
            Log.d(TAG, "Error :" + e.getMessage());
        }

    }

    /**
     * Shows an alert dialog if App was run on a non-moto device
     */
    private void showNonMotoError() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.im_sorry))
                .setMessage(getString(R.string.non_moto_device_warning))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling System.exit after finish ends the whole process, not only this
                        // activity.
                        finish();
                        System.exit(0);
                    }
                }).show();
    }

    private void selectCorrectAPk() {
        // Every path that leaves device unset returns earlier, so device is always MOTOROLA or
        // ZEBRA here.
        if (this.device.equals(MOTOROLA)) {
            this.apkName = "ehs_mot.apk";
            Log.d(TAG, "this is a mot namespace device");
        } else if (device.equals(ZEBRA)) {
            this.apkName = "ehs_symbol.apk";
            Log.d(TAG, "this is a symbol namespace device");
        }
    }

    /**
     * 
     * Installs EHS apk with the help of ApplicationManager
     * 
     */
    private void installEHSapk() {
        try {
            am.installPackage(this.apkFilePath);
            Log.d(TAG, "installed EHS apk sucessfully");

        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "installPackage Error : " + ex.toString());
        } catch (IllegalAccessException ex) {
            Log.d(TAG, "installPackage Error : " + ex.toString());
        } catch (InvocationTargetException ex) {
            Log.d(TAG, "installPackage Error : " + ex.toString());
        }
    }

    /**
     * 
     * Copies the EHS apk from Assets dir to primary internal storage with
     * permission set
     * 
     * */
    private void copyApkFromAssetsToInternal() throws IOException {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(this.apkName);
            // For a Motorola device this is the absolute files directory followed by
            // "/ehs_mot.apk".
            apkFilePath = getFilesDir().getAbsolutePath() + "/" + apkName;

            out = new FileOutputStream(apkFilePath);

            copyFile(in, out);

            Log.d(TAG, "Copied apk to primary data storage");

        } catch (Exception error) {
            Log.d(TAG, error.toString());
            throw error;
        } finally {
            // This cleanup runs whether or not the copy succeeded. Each close and flush has its
            // own try, so a failure in one still lets the others run.
            try {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        Log.d(TAG, ex.toString());
                    }
                }
                if (out != null) {
                    try {
                        // The stream is flushed before it is closed so that buffered bytes reach
                        // the file.
                        out.flush();
                    } catch (IOException ex) {
                        Log.d(TAG, ex.toString());
                    }
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Log.d(TAG, ex.toString());
                    }
                }
                // Permissions are set only after the output stream is closed.
                setFilePermission(apkFilePath);
            } catch (Exception error) {
                Log.d(TAG, "error: " + error.toString());
            }
        }
    }

    /**
     * Set Permission on files copy to internal File System
     * 
     * @param filePath
     */
    private void setFilePermission(String filePath) {
        File file = new File(filePath);
        // The file stays writable only by its owner but becomes readable and executable by
        // everyone, because ownerOnly is false.
        file.setWritable(true, true);
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * 
     * Helper Method to aid copyApkFromAssetsToInternal.
     * 
     * @param in
     *            InputStream
     * @param out
     *            OutputStream
     * @throws IOException
     * 
     * */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // The stream is read in chunks of up to 1024 bytes until read returns -1. Only the count
        // read is written, so a 2500-byte asset is copied as 1024, 1024 and 452 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
