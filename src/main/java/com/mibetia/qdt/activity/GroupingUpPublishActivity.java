/*
 * Publishing screen for a post made of text plus either up to nine photos or one video, tagged
 * with the user's labels. Camera and gallery photos are compressed by Luban first, videos are read
 * whole, and both kinds go to uploadFile. uploadFile sends a multipart POST and hands the returned
 * URL to a callback, which updates photoUrls or videoUrl and clears the other. Labels are loaded
 * into a list shared with the adapter and changed by create and delete requests. publish reads the
 * checked labels and sends everything as JSON.
 */
package com.mibetia.qdt.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.ChooseLabelAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.RequestUrl;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.bean.GroupingUpLabelResp;
import com.mibetia.qdt.protocol.bean.GroupingUpResp;
import com.mibetia.qdt.protocol.bean.StringResultResp;
import com.mibetia.qdt.protocol.event.PublishReloadEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.FileUtil;
import com.mibetia.qdt.utils.LQRPhotoSelectUtils;
import com.mibetia.qdt.utils.MediaUtility;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;
import com.mibetia.qdt.view.NineGradeImageLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布动态：内容，最多九张图片或一段视频，以及自己的标签。
 * Each photo or video is uploaded as soon as it is chosen and only its URL is kept; 发布 sends the
 * description, the URLs and the checked labels, then posts a sticky PublishReloadEvent so the feed
 * reloads when it registers again in onStart.
 */
public class GroupingUpPublishActivity extends BaseActivity {

    /**
     * Checked only when the chooser opens, against the photos already uploaded.
     */
    private static final int MAX_PHOTOS = 9;
    /**
     * Request code for the video picker; onActivityResult handles it itself and passes any other
     * code to photoSelectUtils.
     */
    private static final int REQUEST_VIDEO = 10201;

    private EditText etDescription;
    private NineGradeImageLayout photoGrid;
    private TextView tvVideo;
    private EditText etLabel;
    private ChooseLabelAdapter labelAdapter;
    /**
     * Shared by reference with labelAdapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<GroupingUpLabelResp.ResultBean> labels = new ArrayList<>();
    private ArrayList<String> photoUrls = new ArrayList<>();  // 已上传图片
    private String videoUrl;    // 已上传视频，与图片二选一
    /**
     * URL of the uploaded cover frame. It stays null when no frame could be read or its upload has
     * not finished, and publish then leaves it out.
     */
    private String videoThumbnail;
    private LQRPhotoSelectUtils photoSelectUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_up_publish);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("发布动态");
        toolbar.setOnToolbarClickListener(() -> finish());
        findViewById(R.id.me_msg_ll).setVisibility(View.GONE);

        etDescription = findViewById(R.id.publish_description);
        photoGrid = findViewById(R.id.publish_photo_grid);
        tvVideo = findViewById(R.id.publish_video);
        etLabel = findViewById(R.id.publish_label_input);
        findViewById(R.id.publish_add).setOnClickListener(v -> showChooseMediaDialog());
        findViewById(R.id.publish_label_add).setOnClickListener(v -> createLabel());
        findViewById(R.id.publish_label_delete).setOnClickListener(v -> deleteCheckedLabels());
        findViewById(R.id.publish_commit).setOnClickListener(v -> publish());

        // Tapping a label toggles its bean's checked state; publish reads the checked ones.
        RecyclerView rvLabel = findViewById(R.id.publish_label_rv);
        rvLabel.setLayoutManager(new GridLayoutManager(this, 4));
        labelAdapter = new ChooseLabelAdapter(this, labels);
        rvLabel.setAdapter(labelAdapter);

        photoSelectUtils = new LQRPhotoSelectUtils(this, (outputFile, outputUri) -> compressAndUpload(outputFile), false);
        // Null means no extra label is checked on this first load.
        getLabels(null);
    }

    private void showChooseMediaDialog() {
        final CharSequence[] items = {"拍照", "从相册选一张", "选择视频", "取消"};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // Items 0 and 1 are the two photo sources. Choosing a video is allowed even with nine
            // photos, since its upload clears them.
            if (which <= 1 && photoUrls.size() >= MAX_PHOTOS) {
                toast("最多只能选择9张图片");
                return;
            }
            switch (which) {
                case 0:
                    // The camera opens only after PermissionGen grants CAMERA and calls the method
                    // annotated with the same request code, 10001.
                    PermissionGen.with(this)
                            .addRequestCode(10001)
                            .permissions(Manifest.permission.CAMERA)
                            .request();
                    break;
                case 1:
                    // The system pickers hand over the chosen file without a storage permission.
                    photoSelectUtils.selectPhoto();
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    startActivityForResult(intent, REQUEST_VIDEO);
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }).show();
    }

    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    /**
     * Called for the same request code when CAMERA is refused.
     */
    @PermissionFail(requestCode = 10001)
    private void showCameraTip() {
        Toast.makeText(getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding PermissionGen never gets the result, and neither annotated
        // method runs.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            // A cancelled picker, or one that returns no URI, is ignored silently.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // MediaUtility.getPath turns the content URI into a file path, and uploadVideo
                // then reads that file whole into memory.
                uploadVideo(new File(MediaUtility.getPath(this, data.getData())));
            }
            return;
        }
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * 压缩后上传图片；选了图片就不再发布视频
     */
    private void compressAndUpload(File outputFile) {
        // Luban leaves files under 100 KB as they are and writes compressed copies into the cache
        // folder. The filter keeps empty paths and GIFs from being compressed.
        Luban.with(this)
                .load(outputFile)
                .ignoreBy(100)
                .setTargetDir(getCacheDir().getPath())
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // onSuccess does not dismiss this dialog. Dismissal comes from
                        // uploadFile's listeners, or from its null check when the file cannot be
                        // read.
                        DialogUtils.showProgressDialog(GroupingUpPublishActivity.this, "压缩中…");
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadFile(RequestUrl.GROUPING_UPLOAD_PHOTO, file, readFile(file), url -> {
                            // Choosing a photo drops any video, keeping the two kinds exclusive as
                            // publish expects.
                            videoUrl = null;
                            videoThumbnail = null;
                            tvVideo.setVisibility(View.GONE);
                            // Only uploaded photos are counted, so a failed upload does not use up
                            // one of the nine places.
                            photoUrls.add(url);
                            photoGrid.setUrlList(photoUrls);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("压缩失败");
                        DialogUtils.dismissProgressDialog();
                    }
                }).launch();
    }

    /**
     * 上传视频；选了视频就不再发布图片。A frame of the video is uploaded as its cover when one can be
     * read; otherwise no cover is sent.
     */
    private void uploadVideo(File file) {
        uploadFile(RequestUrl.GROUPING_UPLOAD_VIDEO, file, readFile(file), url -> {
            // Switching to a video drops every uploaded photo.
            photoUrls.clear();
            photoGrid.setUrlList(photoUrls);
            videoUrl = url;
            // Cleared before the new cover is requested, so an earlier video's cover is never sent
            // with this one.
            videoThumbnail = null;
            tvVideo.setText("已选择视频：" + file.getName());
            tvVideo.setVisibility(View.VISIBLE);
            // When no frame can be read the bitmap is null, and the cover upload is skipped.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumb != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // This File supplies only the part's file name and MIME type; the bytes are the
                // JPEG just encoded at quality 80.
                uploadFile(RequestUrl.GROUPING_UPLOAD_PHOTO, new File("thumb.jpg"), out.toByteArray(),
                        thumbUrl -> videoThumbnail = thumbUrl);
            }
        });
    }

    /**
     * Sends bytes as the "file" part of a multipart/form-data POST; the server answers with the
     * file's URL in result.
     */
    private void uploadFile(String path, File file, final byte[] bytes, Response.Listener<String> onUploaded) {
        // Null comes from readFile. The dismiss closes a progress dialog opened before this call,
        // as in compressAndUpload.
        if (bytes == null) {
            DialogUtils.dismissProgressDialog();
            toast("读取文件失败");
            return;
        }
        // The token goes in the query string because the body holds only the raw multipart data.
        String url = prefs.getServerUrl() + path + "?access_token=" + prefs.getAccessToken();
        // The boundary is built from the current time in milliseconds and separates the file part
        // from the closing line.
        final String boundary = "----qdt" + System.currentTimeMillis();
        // The part headers end with a blank line, so the file bytes follow directly after the
        // second CRLF.
        final String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + FileUtil.getMIMEType(file) + "\r\n\r\n";
        DialogUtils.showProgressDialog(this, "上传中…");
        queue.add(new GsonRequest<StringResultResp>(Request.Method.POST, url, StringResultResp.class, resp -> {
            DialogUtils.dismissProgressDialog();
            // An empty result counts as failure, because the callbacks store the result as the
            // file's URL.
            if (resp.getCode() == 0 && !StringUtils.isNullOrEmpty(resp.getResult())) {
                onUploaded.onResponse(resp.getResult());
            } else {
                showMessage(resp);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("上传失败，请重新尝试！");
        }) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] start = head.getBytes(StandardCharsets.UTF_8);
                // For a boundary B the body is --B, the headers, a blank line, the bytes, then
                // CRLF--B--CRLF, where the trailing dashes mark the end.
                byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                body.write(start, 0, start.length);
                body.write(bytes, 0, bytes.length);
                body.write(end, 0, end.length);
                return body.toByteArray();
            }
        });
    }

    /** The whole file, or null when it cannot be read. */
    private byte[] readFile(File file) {
        // try-with-resources closes the stream on both the normal path and the IOException path.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file; each pass copies only the n bytes actually read, at
            // most 8192.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null, not an empty array, so uploadFile can tell a read failure from an
            // empty file.
            return null;
        }
    }

    /**
     * 获取我的标签。Labels checked before the reload stay checked, and checkLabel (a label just
     * created) is checked too.
     */
    private void getLabels(final String checkLabel) {
        String url = prefs.getServerUrl() + RequestUrl.USER_LABEL_GET + prefs.getUserId()
                + "?access_token=" + prefs.getAccessToken();
        queue.add(new GsonRequest<GroupingUpLabelResp>(Request.Method.GET, url, GroupingUpLabelResp.class, resp -> {
            if (resp.getCode() == 0 && resp.getResult() != null) {
                // The ids are collected before labels is cleared, because the reload brings new
                // bean objects.
                List<String> checkedIds = new ArrayList<>();
                for (GroupingUpLabelResp.ResultBean bean : getCheckedLabels()) {
                    checkedIds.add(bean.getId());
                }
                labels.clear();
                for (GroupingUpLabelResp.ResultBean bean : resp.getResult()) {
                    // A label is checked when its id was checked before or its text equals
                    // checkLabel. For example, with label 3 checked and 跑步 just created, both come
                    // back checked.
                    bean.setChecked(checkedIds.contains(bean.getId())
                            || (checkLabel != null && checkLabel.equals(bean.getLabel())));
                    labels.add(bean);
                }
                labelAdapter.notifyDataSetChanged();
            } else {
                // A non-zero code or a missing result leaves the current list unchanged.
                showMessage(resp);
            }
        }, error -> toast("获取标签失败，请重新尝试！")));
    }

    /**
     * 新建标签
     */
    private void createLabel() {
        final String label = etLabel.getText().toString().trim();
        // Only the trimmed text is checked, so a label made of spaces is rejected.
        if (StringUtils.isNullOrEmpty(label)) {
            showTip("标签不能为空！");
            return;
        }
        String url = prefs.getServerUrl() + RequestUrl.USER_LABEL_CREATE + "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("label", label);
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<BaseResp>(Request.Method.POST, url, BaseResp.class, params, resp -> {
            DialogUtils.dismissProgressDialog();
            if (resp.getCode() == 0) {
                // The input is cleared and the list reloaded only after the server has created the
                // label.
                etLabel.setText("");
                getLabels(label);
            } else {
                showMessage(resp);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("添加失败，请重新尝试！");
        }));
    }

    /**
     * 删除选中的标签
     */
    private void deleteCheckedLabels() {
        List<GroupingUpLabelResp.ResultBean> checked = getCheckedLabels();
        if (checked.isEmpty()) {
            showTip("请先选择要删除的标签！");
            return;
        }
        // Sends one delete request per checked label. Each success removes only its own bean, so a
        // failed delete leaves that label listed and still checked.
        for (final GroupingUpLabelResp.ResultBean bean : checked) {
            String url = prefs.getServerUrl() + RequestUrl.USER_LABEL_DELETE + bean.getId()
                    + "?access_token=" + prefs.getAccessToken();
            queue.add(new GsonRequest<BaseResp>(Request.Method.GET, url, BaseResp.class, resp -> {
                if (resp.getCode() == 0) {
                    labels.remove(bean);
                    labelAdapter.notifyDataSetChanged();
                } else {
                    showMessage(resp);
                }
            }, error -> toast("删除失败，请重新尝试！")));
        }
    }

    /**
     * Builds a fresh list in display order on each call, so callers may keep or change it.
     */
    private List<GroupingUpLabelResp.ResultBean> getCheckedLabels() {
        List<GroupingUpLabelResp.ResultBean> checked = new ArrayList<>();
        for (GroupingUpLabelResp.ResultBean bean : labels) {
            if (bean.isChecked()) {
                checked.add(bean);
            }
        }
        return checked;
    }

    /**
     * 发布：sourceType 1 视频，2 图片
     */
    private void publish() {
        String description = etDescription.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(description)) {
            showTip("动态内容不能为空！");
            return;
        }
        // Either media kind is enough; the upload callbacks keep at most one of them set.
        if (photoUrls.isEmpty() && StringUtils.isNullOrEmpty(videoUrl)) {
            showTip("请添加图片或视频！");
            return;
        }
        List<String> checkedLabels = new ArrayList<>();
        for (GroupingUpLabelResp.ResultBean bean : getCheckedLabels()) {
            // Labels are sent by their text, not by their ids.
            checkedLabels.add(bean.getLabel());
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("description", description);
        // A set video takes priority, and the upload callbacks clear photoUrls whenever videoUrl
        // is set, so both are never sent together.
        if (!StringUtils.isNullOrEmpty(videoUrl)) {
            params.put("sourceType", 1);
            params.put("videoUrl", videoUrl);
            if (videoThumbnail != null) {
                params.put("videoThumbnail", videoThumbnail);
            }
        } else {
            params.put("sourceType", 2);
            params.put("photoUrls", photoUrls);
        }
        // Sent even when no label is checked, as an empty array.
        params.put("labels", checkedLabels);

        String url = prefs.getServerUrl() + RequestUrl.GROUPING_PUBLISH + "?access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(this, "发布中…");
        queue.add(new GsonRequest<GroupingUpResp>(Request.Method.POST, url, GroupingUpResp.class, resp -> {
            DialogUtils.dismissProgressDialog();
            if (resp.getCode() == 0) {
                // Sticky, because the feed is stopped (and not registered) while this screen shows;
                // it takes the event when it registers again in onStart.
                EventBus.getDefault().postSticky(new PublishReloadEvent(0));
                toast("发布成功");
                finish();
            } else {
                showMessage(resp);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("发布失败，请重新尝试！");
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                // The whole params map, mixing strings, numbers and lists, becomes one JSON
                // object.
                return new Gson().toJson(params).getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    private void showTip(String msg) {
        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", msg, R.drawable.ic_warning);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (d, which) -> d.dismiss());
        dialog.show();
    }

    /** The server's message, or its code when it sends none. */
    private void showMessage(BaseResp resp) {
        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
            toast(resp.getMessage());
        } else {
            // With no message the bare code is shown, so code 500 toasts "500".
            toast(resp.getCode() + "");
        }
    }
}
