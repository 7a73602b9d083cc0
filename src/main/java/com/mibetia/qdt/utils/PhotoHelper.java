/*
 * Drives getting a square image: a dialog offers camera or gallery, the result is sent to the
 * system crop activity, and the cropped bitmap is saved to a file. The host's onActivityResult
 * must route REQUEST_CAMERA, SELECT_FILE and REQUEST_CUT to onCaptureImageResult,
 * onSelectFromGalleryResult and onSavePhoto. imageUri, set by initiate, is shared by these steps,
 * so initiate must run first on the same instance. When built for a fragment, requests go through
 * the fragment so results return there.
 */
package com.mibetia.qdt.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHelper {

    public static final int REQUEST_CAMERA = 0;
    public static final int SELECT_FILE = 1;
    public static final int REQUEST_CUT = 2;
    /**
     * File Uri of the target JPEG: the camera writes to it, the crop reads it, and onSavePhoto
     * overwrites it.
     */
    public Uri imageUri;

    private final Activity activity;
    private  Fragment supportFragment;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is read from the fragment at this moment, so the fragment must already be
     * attached.
     */
    public static PhotoHelper forSupportFragment(Fragment supportFragment) {
        PhotoHelper helper = new PhotoHelper(supportFragment.getActivity());
        helper.supportFragment = supportFragment;
        return helper;
    }

    public final void initiateCut(Uri photoUri) {
        startActivityForResult(createCutIntent(photoUri), REQUEST_CUT);
    }

    public final void initiate(String name) {
        if (supportFragment != null) {
            initiate(supportFragment.getActivity(), name);
        } else {
            initiate(activity, name);
        }
    }

    /**
     * The target path is the external "photo" files directory plus "/" + name + ".jpg"; name "42"
     * gives .../photo/42.jpg, so reusing a name overwrites the earlier image. Clicks are matched
     * by label text, so a changed label must be changed in both the array and the checks.
     */
    private void initiate(final Activity activity, String name) {
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        @SuppressLint("SdCardPath")
        String url = activity.getExternalFilesDir("photo") + "/" + name + ".jpg";
        imageUri = Uri.fromFile(new File(url));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("拍照")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("从相册选一张")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * 拍摄照片回调
     */
    public Bitmap onCaptureImageResult(Intent data) {
        // There are three cases. An intent without extras yields null and nothing else. A null
        // intent means the camera wrote to imageUri, so that file is sent to crop and null is
        // returned. Otherwise the returned thumbnail is written as JPEG at quality 100 over
        // imageUri and returned without cropping, even if the write fails.
        if (data != null && data.getExtras() == null) {
            //没有附加数据时直接返回
            return null;
        }
        Bitmap thumbnail = null;
        if (data == null) {
            initiateCut(imageUri);
        } else {
            Bundle extras = data.getExtras();
            thumbnail = (Bitmap) extras.get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File destination = new File(imageUri.getPath());
            try {
                destination.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(destination)) {
                    fo.write(bytes.toByteArray());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumbnail;
    }

    /**
     * 选择照片回调
     */
    public void onSelectFromGalleryResult(Intent data) {
        // Resolves the picked Uri to a file path through the media DATA column and crops that
        // file.
        Uri selectedImageUri = data.getData();
        String[] projection = {MediaStore.MediaColumns.DATA};
        @SuppressWarnings({"deprecation", "ConstantConditions"})
        Cursor cursor = activity.managedQuery(selectedImageUri, projection, null, null,
                null);
        //noinspection ConstantConditions
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        if (selectedImagePath == null) {
            // Newer providers leave the data column empty: the picked Uri itself is cut.
            initiateCut(selectedImageUri);
            return;
        }
        File destination = new File(selectedImagePath);
        initiateCut(Uri.fromFile(destination));
    }

    /**
     * 裁剪
     */
    public Intent createCutIntent(Uri imgFileUri) {
        // Asks for a 1:1 crop scaled to 320x320 with return-data set, so the cropped bitmap comes
        // back in the result extras under "data", which onSavePhoto reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgFileUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        // 设置为不需要脸部检测
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 裁减之后回调
     */
    public Bitmap onSavePhoto(Intent data) {
        // With no extras nothing is saved and null is returned; otherwise the bitmap is written to
        // imageUri's path at quality 100.
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            ImageUtil.Bitmap2file(imageUri.getPath(), photo, 100);
        }
        return photo;
    }


    /**
     * Every request in this class goes through here, so the result reaches the fragment when one
     * was given and the activity otherwise.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
