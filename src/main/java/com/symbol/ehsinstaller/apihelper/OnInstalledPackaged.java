package com.symbol.ehsinstaller.apihelper;

/**
 * Interface definition for a callback to be invoked when a package install
 * has finished.
 * 
 */
public interface OnInstalledPackaged {

    /**
     * Called when a package install has finished.
     * 
     * @param packageName
     *            the package name of the package that was installed.
     * @param returnCode
     *            returns the status or result code of the package install.
     */
    void packageInstalled(String packageName, int returnCode);
}
