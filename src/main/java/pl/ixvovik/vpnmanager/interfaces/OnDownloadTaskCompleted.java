/*
 * Callback contract for a download task that shows and hides a loading dialog and receives the
 * finished file with a long hash.
 */
package pl.ixvovik.vpnmanager.interfaces;

import java.io.File;

public interface OnDownloadTaskCompleted {
    void onTaskCompleted(File file, long hash);
    void showLoadingDialog();
    void hideLoadingDialog();
}
