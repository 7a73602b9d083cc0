package com.mibetia.qdt.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Takes a photo with the camera or picks one from the gallery and hands the file to
 * PhotoSelectListener. Every caller passes shouldCrop false, so no crop is offered. The owner passes its onActivityResult on to
 * attachToActivityForResult.
 */
public class LQRPhotoSelectUtils {

    public static final int REQ_TAKE_PHOTO = 10101;
    public static final int REQ_SELECT_PHOTO = 10102;

    private Activity mActivity;
    private Fragment mFragment;
    private PhotoSelectListener mListener;

    /** The camera's output file. */
    private File mInputFile;

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * The fragment's activity is looked up at each call, so the helper may be built before the
     * fragment is attached.
     */
    public LQRPhotoSelectUtils(Fragment fragment, PhotoSelectListener listener, boolean shouldCrop) {
        mFragment = fragment;
        mListener = listener;
    }

    /**
     * 拍照：相机把照片写入应用外部文件目录下的新文件
     */
    public void takePhoto() {
        mInputFile = newImageFile("photo_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file: Uri is accepted because App clears the StrictMode VM policy.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mInputFile));
        startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    /**
     * 从相册选一张
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    /**
     * Only RESULT_OK of this helper's own request codes is handled; anything else is ignored.
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                if (mInputFile != null) {
                    finish(mInputFile);
                }
                break;
            case REQ_SELECT_PHOTO:
                if (data != null && data.getData() != null) {
                    // A content: Uri is copied to a local file; a file: Uri gives its own path.
                    mInputFile = new File(MediaUtility.getPath(getActivity(), data.getData()));
                    finish(mInputFile);
                }
                break;
        }
    }

    private void finish(File file) {
        if (mListener != null) {
            mListener.onFinish(file, Uri.fromFile(file));
        }
    }

    private File newImageFile(String prefix) {
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Activity getActivity() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }
}
