/*
 * Static helpers for the share code: PNG encoding of a bitmap, package presence and version
 * lookups, and turning a local file path into a Uri another app can read. getShareFileUri picks
 * its branch from TAG. Two of its branches first copy the file through copySourceFileToShareFiles
 * into a shareData folder under the app's external files directory. They then expose the copy
 * through the FileProvider authority <package>.zlShareFileProvider. deleteShareFiles removes that
 * same folder, so it undoes those copies.
 */
package com.zalmemex.share.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fennolor.log.ZLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Util {

    public static final int VERSION_CODE_FOR_WEI_XIN_VER7 = 1036 + 344;
    public static final String PACKAGE_WECHAT = "com.tencent.mm";

    /**
     * Encodes to PNG, a lossless format that ignores the quality of 100. With needRecycle true,
     * the bitmap is recycled after compressing, so callers must not reuse it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Scans every installed package returned with flags 0 and compares names exactly and
     * case-sensitively. A null list gives false.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the source file does not exist, when the copy fails, or when Uri creation
     * throws in the last branch. TAG is compared with equals, so it must be non-null. "WX_Normal",
     * "WX_No_Normal" and any other value each take a different branch.
     */
    public static Uri getShareFileUri(String TAG, String imagePath, Context context) {

        // 1. 判断需要分享的文件是否存在
        File sourceFile = new File(imagePath);
        if (!sourceFile.exists()) {
            ZLLog.getInstance().d(TAG + " getShareFileUri — file not exist");
            return null;
        }
        Uri targetUri = null;
        //2.判断用户是否分享到微信
        if (TAG.equals("WX_Normal")) {
            //3.如果需要分享的文件以及存在，则将该文件拷贝到共享文件夹下
            String targetFilePath = copySourceFileToShareFiles(TAG, sourceFile, context);
            //3.1 如果文件路径为空，拷贝失败，无法进行下一步的分享操作
            if (targetFilePath == null) {
                ZLLog.getInstance().d(TAG + " getShareFileUri — WX normal copy target file is null");
                return null;
            }

            //4.将拷贝到共享文件夹下的文件路径封装成targetUri
            targetUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".zlShareFileProvider", new File(targetFilePath));
            // 5. 授权给微信访问路径
            context.grantUriPermission(PACKAGE_WECHAT, targetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //6. 返回 targetUri
            return targetUri;
        } else if (TAG.equals("WX_No_Normal")) {

            //7. 收藏分享到微信
            try {
                // This branch makes no copy. When both the app's targetSdkVersion and the device
                // are at N (API 24) or above, insertImage adds the image to the media store and
                // the string it returns is parsed. Otherwise, a file Uri of the original path is
                // returned.
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    targetUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(imagePath).getAbsolutePath(), "pangu", null));
                } else {
                    targetUri = Uri.fromFile(new File(imagePath));
                }
            } catch (FileNotFoundException | NullPointerException e) {
                // insertImage gives null when the gallery insert fails; the URI then stays null.
                e.printStackTrace();
            }
            return targetUri;
        } else {
            //8. 分享到其他平台

            //9. 将该文件拷贝到共享文件夹下
            String targetFilePath = copySourceFileToShareFiles(TAG, sourceFile, context);
            //9.1 如果文件路径为空，拷贝失败，无法进行下一步的分享操作
            if (targetFilePath == null) {
                ZLLog.getInstance().d(TAG + " getShareFileUri — other copy target file is null");
                return null;
            }

            //10. 将拷贝到共享文件夹下的文件路径封装成targetUri
            try {
                //11. Android 7.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    targetUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".zlShareFileProvider", new File(targetFilePath));
                } else {
                    //12. 7.0 以下
                    targetUri = Uri.fromFile(new File(targetFilePath));
                }
            } catch (Exception e) {
                ZLLog.getInstance().d(TAG + " getShareFileUri — The file is not shared");
                e.printStackTrace();
            }
            return targetUri;
        }
    }

    /**
     * The copy keeps the source file name. Two sources named photo.jpg in different folders both
     * land at shareData/photo.jpg, and the later copy replaces the earlier one. Returns the copy's
     * path, or null when opening, reading or writing fails.
     */
    private static String copySourceFileToShareFiles(String TAG, File sourceFile, Context context) {
        // 1. 获取源文件的文件名，用于创建目标文件时候进行命名
        String fileName = sourceFile.getName();
        ZLLog.getInstance().d(TAG + " copySourceFileToShareFiles — fileName is " + fileName);
        // 2. 拼接共享文件夹路径
        String targetDirPath = context.getExternalFilesDir(null).getPath() + "/shareData";
        File targetDirFile = new File(targetDirPath);
        if (!targetDirFile.exists()) {
            // A folder that could not be made surfaces as a FileNotFoundException from the output
            // stream below, which gives a null result.
            targetDirFile.mkdirs();
        }
        // 3. 拼接目标文件路径
        String targetFilePath = targetDirPath + "/" + fileName;
        File targetFile = new File(targetFilePath);

        // 4. 如果目标文件已经存在，删除该文件
        if (targetFile.exists()) {
            targetFile.delete();
        }
        // 5. 将源文件内容写入到目标文件中
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream fileOutputStream = new FileOutputStream(targetFilePath)) {
            int hasRead;
            // Copies in 1024-byte chunks and writes only the count read. For example, a 2500-byte
            // file is written as 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            while (-1 != (hasRead = fileInputStream.read(buf))) {
                fileOutputStream.write(buf, 0, hasRead);
            }
            //6. 关闭流
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            ZLLog.getInstance().d(TAG + " copySourceFileToShareFiles — file not found");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            ZLLog.getInstance().d(TAG + " copySourceFileToShareFiles — file io exception");
            e.printStackTrace();
            return null;
        }

        return targetFilePath;
    }

    /**
     * Deletes only the direct children of shareData and then the folder itself. File.delete fails
     * on a non-empty directory, so a nested subfolder would keep the folder in place.
     */
    public static void deleteShareFiles(Context context){
        ZLLog.getInstance().d("ShareSDKManager deleteShareFiles start");
        // 获取当前项目分享文件夹路径
        String targetDirPath = context.getExternalFilesDir(null).getPath() + "/shareData";
        File targetDirFile = new File(targetDirPath);
        // 判断文件夹不存在
        if(!targetDirFile.exists()){
            ZLLog.getInstance().d("ShareSDKManager deleteShareFiles end");
            return;
        }

        // 删除文件
        File[] childFiles = targetDirFile.listFiles();
        if (childFiles != null){
            for (File childFile : childFiles) {
                childFile.delete();
            }
        }
        targetDirFile.delete();
        ZLLog.getInstance().d("ShareSDKManager deleteShareFiles complete");
        ZLLog.getInstance().d("ShareSDKManager deleteShareFiles end");
    }

    /**
     * Returns 0 when the package is not found or any other exception occurs, so 0 also stands for
     * not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
