/*
 * Copies a file or a directory tree from the app's assets into a target directory, keeping the
 * relative layout. releaseAssets treats a name for which AssetManager.list reports children as a
 * directory and recurses into it. Anything else is a file copied through writeFile, and
 * checkFolderExists creates each destination folder first.
 */
package com.quaveren.edit.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsCopyer {

    private static final String TAG = "AssetsCopyer";

    /**
     * * 释放Assets中资源
     *
     * @param context   程序上下文
     * @param sourceDir "assets"目录下源目录
     * @param targetDir 目标目录绝对路径
     */
    public static void releaseAssets(Context context, String sourceDir, String targetDir) {
        // An empty target aborts the copy; trailing slashes are stripped so that paths join with a
        // single separator.
        if (TextUtils.isEmpty(targetDir)) {
            return;
        }

        if (targetDir.endsWith("/")) {
            targetDir = targetDir.substring(0, targetDir.length() - 1);
        }

        // An empty or "/" source means the assets root, whose entries are copied without a prefix.
        if (TextUtils.isEmpty(sourceDir) || sourceDir.equals("/")) {
            sourceDir = "";
        } else {
            if (sourceDir.endsWith("/")) {
                sourceDir = sourceDir.substring(0, sourceDir.length() - 1);
            }
        }
        AssetManager assetManager = context.getAssets();
        String[] fileNames;
        try {
            fileNames = assetManager.list(sourceDir);
            // Example: source "fx" and target "/data/x" create /data/x/fx, and an asset fx/a.png
            // is written to /data/x/fx/a.png.
            if (fileNames.length > 0) { // 如果是目录
                for (String fileName : fileNames) {
                    if (!TextUtils.isEmpty(sourceDir)) { // 源文件
                        checkFolderExists(targetDir + File.separator + sourceDir);
                        fileName = sourceDir + File.separator + fileName;
                    }
                    InputStream is;
                    String[] childFileNames = assetManager.list(fileName);
                    if (!TextUtils.isEmpty(fileName) && childFileNames.length > 0) { // 如果是目录
                        checkFolderExists(targetDir
                                + File.separator + fileName);
                        // The recursion passes the relative asset path and the same target root,
                        // so nesting is kept.
                        releaseAssets(context, fileName,
                                targetDir);
                    } else { // 如果是文件
                        is = assetManager.open(fileName);
                        writeFile(targetDir + File.separator
                                + fileName, is);
                    }
                }
            } else { // 如果是文件
                InputStream inputStream = assetManager.open(sourceDir);
                writeFile(targetDir + File.separator
                        + sourceDir, inputStream);
            }
        } catch (Exception e) {
            // Any failure, including IOExceptions thrown from writeFile, is printed and ends the
            // copy for this call.
            e.printStackTrace();
        }
    }

    /**
     * 将输入流写入文件.
     *
     * @param targetFile  文件路径
     * @param inputStream 文件输入流
     * @return boolean
     */
    private static boolean writeFile(
            String targetFile,
            InputStream inputStream
    ) throws IOException {
        // Returns true after a full copy. A FileNotFoundException when opening the target gives
        // false; other IOExceptions propagate to the caller.
        boolean bRet = false;
        try {
            int BUFFER_SIZE = 4096;
            OutputStream outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[BUFFER_SIZE + 16];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            bRet = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * 检查文件夹存在与存在,不存在则新建.
     *
     * @param dir 文件夹路径
     */
    private static void checkFolderExists(String dir) {
        File file = new File(dir);
        // mkdirs also creates any missing parent folders.
        if ((file.exists() && !file.isDirectory()) || !file.exists()) {
            file.mkdirs();
        }
    }
}
