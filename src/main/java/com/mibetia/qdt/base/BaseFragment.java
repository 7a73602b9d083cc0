/*
 * Serves as the base for the app's fragments and shares the static Volley queue and a Prefs
 * instance. It provides a short toast, a helper that focuses an EditText and keeps the soft
 * keyboard shown, and photo helpers. The photo path prepares a temporary JPEG location under
 * external storage and then starts either the gallery picker or the camera; the result returns to
 * onActivityResult under request code 3 or 2.
 */
package com.mibetia.qdt.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.utils.Prefs;

import java.io.File;

/**
 * BaseFragment基类
 */
public class BaseFragment extends Fragment {


    protected static RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();

    private Uri fileUri;
    /**
     * Request codes that come back in onActivityResult and tell a gallery pick apart from a camera
     * shot.
     */
    public final int PIC_FROM_CAMERA = 2;
    public final int PIC_FROM_LOCALPHOTO = 3;
    /**
     * Used as the base name of the temporary photo file in doHandlerPhoto.
     */
    private String fileType = "";// 临时照片文件名

    protected Prefs prefs = Prefs.getPrefs();

    public BaseFragment() {
    }

    //弹出短提示
    public void toast(String msg) {
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInputFromWindow(Activity mActivity,
                                               EditText editText) {
        // The view is made focusable in touch mode before requestFocus so that the request can
        // succeed; the window flag then shows the keyboard whenever the window gains input focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 拍照或从本地相册选择照片
     *
     * @param type 3，本地照片;其他，照相
     */
    private void doHandlerPhoto(int type) {
        try {
            // 保存的话图片位置
            File imageFile = new File(Environment.getExternalStorageDirectory(), "/cache");
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            File tempFile = new File(imageFile, fileType + ".jpeg");
            // 虚拟机退出时删除临时文件
            tempFile.deleteOnExit();
            // The camera intent receives this Uri as EXTRA_OUTPUT and writes the full-size photo
            // there; the gallery branch does not use it.
            fileUri = Uri.fromFile(tempFile);

            if (type == PIC_FROM_LOCALPHOTO) {
                // 开始选择
                startActivityForResult(getCropImageIntent(), PIC_FROM_LOCALPHOTO);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            // Any failure, including storage errors or no app to handle the intent, is only
            // logged.
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }


    /*
     * 从本地相册选择图片的Intent
     */
    public Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        return intent;
    }
}
