/*
 * Starts gallery or camera requests and turns a picked image into a local file held within a
 * pixel-area budget. saveUriToFile streams a content URI into a file.
 * saveUriToFileAndResizeIfNeeded then passes that same path as both source and destination to
 * resizeAndCopyImageFile, so an oversized image is rewritten in place. Resizing first reads only
 * the bounds. It may then decode at a whole-number sample factor, scale to fit MAX_IMAGE_SIZE and,
 * when alignment is requested, trim each side down to a multiple of 16.
 */
package com.melderio.mylove.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.melderio.mylove.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description mediautil
 */
public class MediaUtil {

    /**
     * Budget on width times height: 960 × 720 = 691,200 pixels; any aspect ratio fits as long as
     * the product stays within it.
     */
    private static int MAX_IMAGE_SIZE = 960 * 720;

    /**
     * The picked image's URI is delivered to the activity's onActivityResult under requestCode.
     */
    public static void takeImageFromAlbum(final FragmentActivity activity,
                                          final int requestCode) {
        Intent intent = null;
        // Before KITKAT a generic content chooser filtered by the image MIME type is used; from
        // KITKAT on the MediaStore images collection is picked from directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takeImageFromCameraToFile(FragmentActivity activity,
                                                 int requestCode, File filePath) {

        // Without an SD card a toast is shown and no camera request is started.
        if (!CommonUtils.isExitsSdcard()) { // 检查sdcard是否存在
            String st = activity.getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
            return;
        }
        // Parent directories are created so the capture target path can be written; the mkdirs
        // result is not checked.
        filePath.getParentFile().mkdirs();
        activity.startActivityForResult(new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath)), requestCode);
    }

    /**
     * 把相册获取的uri转为文件，并重新设置相册的大小
     * @param cr
     * @param imgUri
     * @param fileName
     * @return
     */


    public static boolean saveUriToFileAndResizeIfNeeded(ContentResolver cr,
                                                         Uri imgUri, String fileName) {
        // Returns false at once for a null resolver, a null URI, or a null or empty file name.
        boolean result = false;

        if (cr == null || imgUri == null || fileName == null
                || fileName.length() == 0)
            return result;

        // The resize runs only after a successful copy, and the returned value reflects only the
        // copy, not the resize outcome.
        result = saveUriToFile(cr, imgUri, fileName);
        if (result == true) {
            resizeAndCopyImageFile(fileName, fileName, true);
        }
        return result;
    }

    public static boolean saveUriToFile(ContentResolver cr, Uri imgUri,
                                        String fileName) {
        boolean result = false;

        // Gives up unless storage is ready and FileUtil.getSDCardFreeSize reports more than 10 *
        // 1024.
        if (!FileUtil.isSDCardReady() || FileUtil.getSDCardFreeSize() <= 10 * 1024)
            return result;

        File localFile = new File(fileName);

        // An existing file is removed first so createNewFile can succeed; if createNewFile still
        // returns false, nothing is copied and false is returned.
        if (localFile.exists()) {
            localFile.delete();
        }

        OutputStream os = null;
        InputStream input = null;
        try {
            if (localFile.createNewFile()) {
                os = new FileOutputStream(fileName);
                input = cr.openInputStream(imgUri);
                int readCount;
                // Copies in 4 KB chunks until read returns -1 at end of stream, so the whole image
                // never has to be held in memory.
                byte[] buffer = new byte[4 * 1024];
                while ((readCount = input.read(buffer)) != -1) {
                    os.write(buffer, 0, readCount);
                }
                os.flush();
                result = true;
            }
        } catch (IOException e) {
            result = false;
        } finally {
            // Exceptions thrown while closing are ignored and do not change result.
            try {
                if (os != null)
                    os.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * 重新设置图片大小,并复制文件
     *
     * @param srcFile
     * @param desFile
     * @param needMemoryAlignment 是否需要字节对齐
     * @return
     */

    public static boolean resizeAndCopyImageFile(String srcFile, String desFile, boolean needMemoryAlignment) {
        // Returns false for a null or empty path; when srcFile equals desFile the image is
        // replaced in place.
        boolean result = false;

        if (srcFile == null || srcFile.length() == 0 || desFile == null
                || desFile.length() == 0) {
            return result;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, option);
        int iWidth = option.outWidth;
        int iHeight = option.outHeight;
        // Early exit, e.g. 640×480 = 307,200 is within budget and both sides divide by 16, so the
        // file is copied unchanged, or true is returned when the paths match.
        if (needMemoryAlignment) {
            if ((iWidth * iHeight <= MAX_IMAGE_SIZE)
                    && (iWidth % 16 == 0) && (iHeight % 16 == 0)) { // 不需要
                return srcFile.equals(desFile) ? true : DiskUtil.copyFile(srcFile,
                        desFile);
            }
        } else if (iWidth * iHeight <= MAX_IMAGE_SIZE) {
            return srcFile.equals(desFile) ? true : DiskUtil.copyFile(srcFile,
                    desFile);
        }

        // Example: 4000×3000 = 12,000,000 / 691,200 = 17.36, floor 17; sqrt(17) = 4.12, floor 4,
        // so decoding samples by 4.
        int iScaleSize = (int) Math.floor((float) iWidth * iHeight
                / MAX_IMAGE_SIZE);
        iScaleSize = Math.round((float) Math.floor(Math.sqrt(iScaleSize)));

        // A factor of 0 or 1, for areas under four times the budget including in-budget images
        // that only need alignment, goes to the else branch.
        if (iScaleSize > 1) { // 会有至少两次缩水
            option.inSampleSize = iScaleSize;
            option.inJustDecodeBounds = false;
            Bitmap bitmap1 = BitmapFactory.decodeFile(srcFile, option);

            if (bitmap1 != null) {
                iWidth = bitmap1.getWidth();
                iHeight = bitmap1.getHeight();
                // Continuing the example, the 1000×750 sample gives fScale = sqrt(750,000 /
                // 691,200) = 1.0417, so the target is 960×720.
                float fScale = (float) (Math.sqrt(iWidth * iHeight / ((float) MAX_IMAGE_SIZE)));
                int iDesWidth = Math.round(iWidth / fScale);
                int iDesHeight = Math.round(iHeight / fScale);

                if (needMemoryAlignment) { // 需要16元素对齐
                    // Trimming only shrinks, e.g. 961 becomes 960, so the aligned size never
                    // exceeds the fitted size.
                    int iWidthRemainder = iDesWidth % 16;
                    iDesWidth = iDesWidth - iWidthRemainder;
                    int iHeightRemainder = iDesHeight % 16;
                    iDesHeight = iDesHeight - iHeightRemainder;

                    // If sampling alone already met the budget, the sampled bitmap is saved as it is.
                    if (iWidth * iHeight <= MAX_IMAGE_SIZE
                            && iWidthRemainder == 0
                            && iHeightRemainder == 0) { // 不需要缩放
                        iDesWidth = iWidth;
                        iDesHeight = iHeight;
                    }
                } else if (iWidth * iHeight <= MAX_IMAGE_SIZE) {
                    iDesWidth = iWidth;
                    iDesHeight = iHeight;
                }

                // Trimming turns any side under 16 into 0, which createScaledBitmap cannot accept,
                // so each side is kept at least 1.
                if (iDesWidth < 1)
                    iDesWidth = 1;

                if (iDesHeight < 1)
                    iDesHeight = 1;

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap1,
                        iDesWidth, iDesHeight, true);

                if (resizedBitmap != null) {
                    Log.e("test", "width=" + resizedBitmap.getWidth() + ", height=" + resizedBitmap.getHeight());
                    // Both bitmaps are recycled right after saving to release their pixel memory
                    // without waiting for garbage collection.
                    result = BitmapUtil.save(resizedBitmap, desFile);
                    resizedBitmap.recycle();
                }

                bitmap1.recycle();
            } else {
                // If decoding fails, success is reported only when source and destination are the
                // same path, leaving the original untouched.
                result = srcFile.equals(desFile);
            }
        } else {
            // Full-size decode; e.g. 1600×1200 = 1,920,000 gives fScale = sqrt(2.778) = 1.667 and
            // a 960×720 target.
            Bitmap bitmap1 = BitmapFactory.decodeFile(srcFile);
            if (bitmap1 != null) {
                float fScale = (float) (Math.sqrt(iWidth * iHeight / ((float) MAX_IMAGE_SIZE)));
                int iDesWidth = iWidth, iDesHeight = iHeight;
                // fScale is at most 1 when only alignment forced this path, e.g. 1000×600 keeps
                // its size and is trimmed to 992×592.
                if (fScale > 1) {
                    iDesWidth = Math.round(iWidth / fScale);
                    iDesHeight = Math.round(iHeight / fScale);
                }

                if (needMemoryAlignment) { // 需要16元素对齐
                    iDesWidth = iDesWidth - iDesWidth % 16;
                    iDesHeight = iDesHeight - iDesHeight % 16;
                }

                if (iDesWidth < 1)
                    iDesWidth = 1;

                if (iDesHeight < 1)
                    iDesHeight = 1;

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap1,
                        iDesWidth, iDesHeight, true);
                if (resizedBitmap != null) {
                    result = BitmapUtil.save(resizedBitmap, desFile);
                    resizedBitmap.recycle();
                }

                bitmap1.recycle();
            } else {
                result = srcFile.equals(desFile);
            }
        }

        return result;
    }
}
