/*
 * File-system helpers for a recursive suffix search, readable byte sizes, an external storage
 * check, recursive deletion and the app's data path. The search collects results in one static
 * list that each public call replaces before walking, so a list returned earlier is not changed by
 * a later search.
 */
package com.mivaro.mobile.sdk.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    
    private static List<File> listFile = new ArrayList<File>();
    
    public static List<File> searchFilesBySuffix(String pathString, String suffixString) {
        return searchFilesBySuffix(pathString, suffixString, true);
    }
    
    /**
     * Only the public entry passes freshList as true; recursive calls add into the same list.
     */
    private static List<File> searchFilesBySuffix(String pathString, String suffixString,
            boolean freshList) {
        if (freshList) {
            listFile = new ArrayList<File>();
        }
        File file = new File(pathString);
        // listFiles gives null for unreadable paths or non-directories, which then add nothing.
        File[] files = file.listFiles();
        if (files != null) {
            for (File element : files) {
                if (element.isDirectory()) {
                    searchFilesBySuffix(element.getAbsolutePath(), suffixString, false);
                } else if (element.isFile() && element.canRead()) {
                    if (suffixString != null && !suffixString.equals("")) {
                        // The name is lowercased but the suffix is not, so only a lowercase suffix
                        // such as ".apk" can match.
                        if (element.getName().toLowerCase().endsWith(suffixString))
                            listFile.add(element);
                    } else
                        listFile.add(element);
                }
            }
        }
        return listFile;
    }
    
    public static String formatFileSize(int fileSize) {
        String fileSizeString = null;
        String strRet = null;
        // keep two decimals by cutting the padded text after the dot
        if (fileSize >= 1073741824) {
            fileSizeString = String.valueOf((float) fileSize / 1073741824);
            strRet = (((float) fileSize / 1073741824) + "000").substring(0,
                    fileSizeString.indexOf(".") + 3);
            strRet = strRet + "GB";
        } else if (fileSize >= 1048576) {
            fileSizeString = String.valueOf((float) fileSize / 1048576);
            strRet = (((float) fileSize / 1048576) + "000").substring(0,
                    fileSizeString.indexOf(".") + 3);
            strRet = strRet + "MB";
        } else if (fileSize >= 1024) {
            fileSizeString = String.valueOf((float) fileSize / 1024);
            // e.g. 1536 bytes: 1.5 padded to "1.5000", cut at the dot index plus three to "1.50",
            // giving 1.50KB.
            strRet = (((float) fileSize / 1024) + "000").substring(0,
                    fileSizeString.indexOf(".") + 3);
            strRet = strRet + "KB";
        } else if (fileSize < 1024) {
            // Below 1024 the exact count is shown, e.g. 512B.
            strRet = Integer.toString(fileSize);
            strRet = strRet + "B";
        }
        return strRet;
    }
    
    public static boolean isExistSDcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static void deleteDirOrFile(File file) {
        // Children go first, since a directory must be empty before delete can succeed; failures
        // are ignored.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null) {
                for (File element : files) {
                    deleteDirOrFile(element);
                }
            }
        }
        file.delete();
    }
    
    public static String getLocalDataPath(Context context) {
        // Built from the package name rather than asked of the context.
        return "/data/data/" + context.getPackageName();
    }
}
