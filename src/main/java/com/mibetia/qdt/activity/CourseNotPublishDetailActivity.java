/*
 * Shows the unpublished course resources passed in the intent, and lets the user preview videos
 * and images or download files. A download tap stores the item in curDownloadSourceBean and asks
 * PermissionGen for storage access. The grant path then either opens a copy already in the public
 * Downloads folder or enqueues a DownloadManager request and registers DownloadObserver on the
 * downloads content URI. Each change the observer sees runs queryDownloadStatus, which looks up
 * mRequestId and, once that download succeeds, offers to open the file named by mDownloadFileName.
 * onDestroy unregisters the observer.
 */
package com.mibetia.qdt.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.CourseNotPublishDetailAdapter;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.utils.FileUtil;
import com.mibetia.qdt.utils.PermissionCheckUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 未发布资源预览
 */
public class CourseNotPublishDetailActivity extends BaseActivity {


    /**
     * 课程分为三类，课前 TYPE_B，课中 TYPE_I，课后 TYPE_A
     */
    public static final int
            TYPE_B = -1,
            TYPE_I = 0,
            TYPE_A = 1;

    /**
     * 内容列表，标题，课程类型 TYPE_B TYPE_I TYPE_A
     */
    public static final String
            LIST = "LIST",
            TITLE = "TITLE",
            TYPE = "TYPE";

    /**
     * Replaced in onCreate by the intent's LIST extra; the adapter is built on this same list, so
     * a null or empty extra ends onCreate early.
     */
    private List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceList = new ArrayList<>();
    private CourseNotPublishDetailAdapter adapter;
    private RecyclerView recyclerView;

    private DownloadManager mDownloadManager;//文件下载管理服务
    /**
     * Stays zero until the first enqueue; queryDownloadStatus filters on it, so only the most
     * recently enqueued download is ever tracked.
     */
    private long mRequestId = 0L;//当前下载请求ID
    /**
     * The local file name of the download mRequestId follows.
     */
    private String mDownloadFileName;

    /**
     * Item of the last download tap, read later by readFile and onRequestPermissionsResult to
     * build the URL and the local file name.
     */
    private CourseNotPublishResp.ResultBean.ListBean.SourceListBean curDownloadSourceBean;

    /**
     * Kept in a field so a completion dialog already on screen is reused, rather than a second one
     * stacking when the observer fires again.
     */
    private AlertDialog alertDialog;
    /**
     * The Handler is created while the activity is constructed on the main thread, so onChange
     * runs there and may build and show dialogs.
     */
    private DownloadObserver mDownloadObserver = new DownloadObserver(new Handler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        sourceList = (List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>) getIntent().getSerializableExtra(LIST);
        String title = getIntent().getStringExtra(TITLE);
        // A missing TYPE extra defaults to TYPE_I, which gives the 课中 prefix.
        int type = getIntent().getIntExtra(TYPE, TYPE_I);
        // Without items the activity shows a toast and returns before setContentView, so it stays
        // open with no layout and no listeners.
        if (sourceList == null || sourceList.size() == 0) {
            toast("没有数据！");
            return;
        }

        setContentView(R.layout.activity_course_detial);

        CustomToolbar customToolbar = findViewById(R.id.toolbar);
        customToolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // Maps the type to a bracketed prefix; any value other than the three constants leaves the
        // title as passed. For example, TYPE_A with title 数学 gives 【课后】数学.
        switch (type) {
            case TYPE_B:
                title = "【课前】" + title;
                break;
            case TYPE_I:
                title = "【课中】" + title;
                break;
            case TYPE_A:
                title = "【课后】" + title;
                break;
        }
        customToolbar.setTitle(title);

        TextView countView = findViewById(R.id.course_detail_count);
        // Built as HTML so only the count is coloured; three items give 共3份内容 with the 3 in blue.
        String text = "<p>共<span style=\"color:#429fd1;\">" + sourceList.size() + "</span>份内容</p>";

        // The two-argument fromHtml exists from API 24; older devices fall back to the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            countView.setText(Html.fromHtml(text));
        }

        recyclerView = findViewById(R.id.course_detail_rv);

        adapter = new CourseNotPublishDetailAdapter(this, sourceList);
        adapter.setCourseType(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Two pixels above and below every row act as a thin gap between items.
                outRect.set(0, 2, 0, 2);
            }
        });

        adapter.setOnItemCourseDetailClickListener(new CourseNotPublishDetailAdapter.OnItemCourseDetailClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>() {
            @Override
            public void onClickOnline(CourseNotPublishResp.ResultBean.ListBean.SourceListBean source, int position) {
                // An item with no file type cannot be previewed here, so a dialog says only
                // published resources preview, and the tap ends there.
                if (StringUtils.isNullOrEmpty(source.getFileType())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CourseNotPublishDetailActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("对不起，目前只支持预览已发布资源，请前往对应的班级下预览内容！");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                // Only the listed video and image extensions do anything; any other file type
                // matches no case and the tap is ignored. The String switch compares with equals,
                // so MP4 in capitals would not match.
                switch (source.getFileType()) {
                    case "mp4":
                    case "avi":
                    case "rmvb":
                        String videoUrl = source.getFileUrl();
                        // A relative path is made absolute by prefixing the fixed storage host,
                        // while URLs already starting with http, https included, pass unchanged;
                        // a/b.mp4 becomes that host followed by a/b.mp4.
                        if (!videoUrl.startsWith("http")) {
                            videoUrl = "http://oss-cn-shanghai.aliyuncs.com/" + source.getFileUrl();
                        }
                        Intent intent = new Intent(CourseNotPublishDetailActivity.this, SingleVideoActivity.class);
                        intent.putExtra("KEY_VIDEO_URL", videoUrl);
                        intent.putExtra("KEY_VIDEO_TITLE", source.getTitle());
                        startActivity(intent);
                        break;
                    case "jpeg":
                    case "jpg":
                    case "png":
                    case "image":
                        String url = source.getFileUrl();
                        // A null image URL ends the tap without opening anything.
                        if (url == null) return;
                        if (!url.startsWith("http")) {
                            url = "http://oss-cn-shanghai.aliyuncs.com/" + source.getFileUrl();
                        }
                        Intent photoIntent = new Intent(CourseNotPublishDetailActivity.this, LessonsPhotoActivity.class);
                        photoIntent.putExtra("PHOTO_URL", url);
                        photoIntent.putExtra("TITLE", source.getTitle());
                        startActivity(photoIntent);
                        break;
                }
            }

            @Override
            public void onClickDownload(CourseNotPublishResp.ResultBean.ListBean.SourceListBean source, int position) {
                // Kept in a field because the permission callbacks read it later. It always holds
                // the most recently tapped item.
                curDownloadSourceBean = source;

                /*申请写入、读取手机存储权限*/
                PermissionGen.needPermission(CourseNotPublishDetailActivity.this,
                        READ_FILE,
                        PermissionCheckUtil.PERMISSIONS_STORAGE);

            }
        });
    }

    /**
     * Request code shared by the PermissionGen request and its success and fail callbacks, and
     * matched again in onRequestPermissionsResult.
     */
    public static final int READ_FILE = 0x11;

    /**
     * Runs once storage access is granted. It opens the local copy if the Downloads folder already
     * holds a file of the same name, otherwise it starts a download; any exception on the way ends
     * in a 读取文件失败 toast.
     */
    @PermissionSuccess(requestCode = READ_FILE)
    private void readFile() {
        // Nothing to do if no item has been tapped for download yet.
        if (curDownloadSourceBean == null) return;
        try {

            String url = curDownloadSourceBean.getFileUrl();

            if (url == null) return;

            if (!url.startsWith("http")) {
                url = "http://oss-cn-shanghai.aliyuncs.com/" + curDownloadSourceBean.getFileUrl();
            }

            // The file name is the last path segment of the raw URL, so course/12/notes.pdf gives
            // notes.pdf; two items ending in the same segment share one local file.
            String[] pathSegments = curDownloadSourceBean.getFileUrl().split("/");
            String fileName = pathSegments[pathSegments.length - 1];

            // This is the same location initDownloadFile's setDestinationInExternalPublicDir
            // writes to, so a finished earlier download is found here.
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
            File file = new File(uri.getPath());

            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //【重要】Android 7.0开始直接使用本地真实路径的URI被认为是不安全的，会抛出FileUriExposedException异常。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MIME type from FileUtil lets the system pick a viewer app, and NEW_TASK
                // starts that viewer in its own task.
                intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                startActivity(intent);
            } else {
                // The prefixed URL is what gets fetched, while the name taken from the raw URL
                // becomes both the destination and mDownloadFileName.
                initDownloadFile(url, fileName, curDownloadSourceBean.getTitle());
                // Unregistered first, so however many downloads are started the observer is
                // registered once, and onDestroy removes it.
                getContentResolver().unregisterContentObserver(mDownloadObserver);
                getContentResolver().registerContentObserver(
                        Uri.parse("content://downloads/my_downloads"),
                        true,
                        mDownloadObserver
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("读取文件失败");
        }
    }


    /**
     * Opens path, taken relative to the external Download folder, with a viewer app; the MIME type
     * is derived from a File built on path exactly as given.
     */
    public void openAndroidFile(String path) {
        Intent intent = new Intent();
        File file = new File(path);
        //添加读取授权标记
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + "/Download/" + path), FileUtil.getMIMEType(file));
        startActivity(intent);
    }

    /**
     * Called when storage access is refused; the toast uses the application context rather than
     * the activity.
     */
    @PermissionFail(requestCode = READ_FILE)
    private void showTip() {
        Toast.makeText(App.getCtx(), "您选择了取消授权，您需要到设置中开启权限才能使用哦", Toast.LENGTH_SHORT).show();
    }

    /**
     * After the superclass, a READ_FILE result starts the download when the result count equals
     * PERMISSIONS_STORAGE and the first entry is granted. Unlike readFile, this path enqueues
     * without checking the Downloads folder for an existing copy.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_FILE:
                if (grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (curDownloadSourceBean == null) return;
                    String url = curDownloadSourceBean.getFileUrl();

                    if (url == null) return;

                    if (!url.startsWith("http")) {
                        url = "http://oss-cn-shanghai.aliyuncs.com/" + curDownloadSourceBean.getFileUrl();
                    }

                    String[] pathSegments = curDownloadSourceBean.getFileUrl().split("/");
                    String fileName = pathSegments[pathSegments.length - 1];
                    initDownloadFile(url, fileName, curDownloadSourceBean.getTitle());
                    getContentResolver().unregisterContentObserver(mDownloadObserver);
                    getContentResolver().registerContentObserver(
                            Uri.parse("content://downloads/my_downloads"),
                            true,
                            mDownloadObserver
                    );
                }
                break;
        }
    }


    /**
     * 负责监听下载数据库下载进度的数据改变
     */
    private class DownloadObserver extends ContentObserver {

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Every change under the downloads URI, progress updates included, re-queries the status;
         * the uri argument is not used to narrow it down.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            queryDownloadStatus();
        }
    }

    /**
     * Unregistering an observer that was never registered does nothing, so this is harmless when
     * no download was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadObserver != null)
            getContentResolver().unregisterContentObserver(mDownloadObserver);

    }

    /**
     * Enqueues url into the public Downloads folder under fileName, over Wi-Fi or mobile data,
     * listed in the downloads app and kept in the notification bar after completion. It overwrites
     * mRequestId and mDownloadFileName, so an earlier pending download stops being tracked.
     */
    private void initDownloadFile(String url, String fileName, String fileTitle) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //允许媒体扫描器扫描下载的文件
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //显示通知栏，下载完成后仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);//在下载管理界面中显示
        request.setTitle(fileTitle);
        // The returned id is the one queryDownloadStatus filters on.
        mRequestId = mDownloadManager.enqueue(request);//将下载请求放入请求队列，返回下载编号
        mDownloadFileName = fileName;
    }

    /**
     * Reads the row for mRequestId; only STATUS_SUCCESSFUL acts, so running, paused or failed
     * states pass silently, and finally closes the cursor on every path.
     */
    private void queryDownloadStatus() {
        //通过下载的id查找
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mRequestId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            // No row, for instance while mRequestId is still 0 or after the download was removed,
            // means there is nothing to report.
            if (c != null && c.moveToFirst()) {

                //已经下载的字节数
                int byteSoFar = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //下载文件的总字节大小
                int totalByte = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                //下载状态
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL: {

                        // The name given to this download, not one from an item tapped since.
                        String fileName = mDownloadFileName;

                        Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
                        final File file = new File(uri.getPath());

                        // If the downloaded file is not at the expected path, no dialog appears.
                        if (file.exists()) {

                            // A new dialog is built only when none is showing, because the
                            // observer keeps firing after completion; an open dialog keeps its
                            // listeners and file.
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                alertDialog = new AlertDialog.Builder(CourseNotPublishDetailActivity.this).create();
                                alertDialog.setTitle("提示");
                                alertDialog.setMessage("文件下载完成，现在就查看吗？");
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        //【重要】Android 7.0开始直接使用本地真实路径的URI被认为是不安全的，会抛出FileUriExposedException异常。
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // file is the one checked when the dialog was built,
                                        // captured final for this listener.
                                        intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // No app on the device opens this file type.
                                            toast("读取文件失败");
                                        }

                                        // Dismissed whether or not a viewer app opened.
                                        dialog.dismiss();
                                    }
                                });
                            }

                            // Shown once; later observer callbacks while it is open leave it
                            // alone.
                            if (!alertDialog.isShowing())
                                alertDialog.show();
                        }
                        break;
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
