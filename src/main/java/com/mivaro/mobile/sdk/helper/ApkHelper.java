/*
 * Static helpers that check installed packages and activities and start the system install and
 * uninstall screens. installApk first widens permissions on an APK under the app's data directory,
 * then opens it with the package archive MIME type. Lookups report absence with false or -1
 * instead of throwing.
 */
package com.mivaro.mobile.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ApkHelper {
    
    public static final String TAG = "ApkHelper";
    
    /**
     * True when the package manager resolves an explicit intent for that package and activity
     * class.
     */
    public static boolean isExistActivity(Context mContext, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        if (mContext.getPackageManager().resolveActivity(intent, 0) == null)
            return false;
        else
            return true;
    }
    
    public static boolean isExistPackageName(Context mContext, String packageName) {
        boolean exist = false;
        // Null or empty names count as absent without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps removed whose data directory remains.
            mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            exist = true;
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }
        return exist;
    }
    
    public static void execMethod(Context context, String file) {
        // Only paths under /data/data/ are changed; others, such as external storage, are left
        // alone.
        if (file.startsWith("/data/data/")) {
            String packName = context.getPackageName();
            String[] command = {
                    "chmod", "755", file
            };
            try {
                // exec starts chmod without waiting for it or checking its exit status.
                Runtime.getRuntime().exec(command);
                File dir = new File(file).getParentFile();
                // let the installer pass through every parent directory inside the app's data
                // folder, without listing or reading it
                command[1] = "711";
                // Stops at the first parent whose path lacks the package name, e.g.
                // /data/data/pkg/files/a.apk changes files, then pkg, then stops at /data/data.
                while ((dir != null) && (dir.getPath().contains(packName))) {
                    command[2] = dir.getPath();
                    Runtime.getRuntime().exec(command);
                    dir = dir.getParentFile();
                }
            } catch (Throwable e) {
                // Failures are only logged; installApk still launches the installer.
                LogX.e(TAG, "execMethod");
            }
        }
    }
    
    public static void installApk(Context mContext, File file) {
        execMethod(mContext, file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        mContext.startActivity(intent);
    }
    
    public static void uninstallAPK(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }
    
    /**
     * Returns -1 for a null, empty or unknown package name.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return -1;
        try {
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return packinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
