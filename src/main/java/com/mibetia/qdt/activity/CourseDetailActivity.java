/*
 * Shows the course resources passed in through the launching intent and lets the user view each
 * one online or download it. A view tap picks a screen by file type: a web statistics page for
 * items with no type, a photo screen for images, and a video screen for videos. A download tap
 * stores the item and asks for storage permission. The grant handlers then open a file already in
 * the public Downloads folder or queue it with DownloadManager. A ContentObserver on the app's
 * download table re-queries the most recently queued download and offers to open it once it has
 * succeeded.
 */
package com.mibetia.qdt.activity;

import android.app.DownloadManager;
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
import com.mibetia.qdt.adapter.CourseDetailAdapter;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qdt.utils.FileUtil;
import com.mibetia.qdt.utils.PermissionCheckUtil;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;
import com.mibetia.qdt.web.WebChildActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Screen that lists one course's resources, handles their view and download taps, and tracks the
 * single most recently queued download.
 */
public class CourseDetailActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: TYPE holds one of the TYPE_ constants, TITLE the bare
     * course title, and LIST a serializable list of resource beans.
     */
    public static final String TYPE = "TYPE";
    public static final String TITLE = "TITLE";
    public static final String LIST = "LIST";
    /**
     * Values of the TYPE extra; a value outside these three leaves the toolbar title without a
     * prefix, because the switch in onCreate has no default.
     */
    public static final int TYPE_B = -1;//课前
    public static final int TYPE_I = 0;//课中
    public static final int TYPE_A = 1;//课后

    /**
     * Id returned by DownloadManager.enqueue for the latest download; queryDownloadStatus filters
     * on it, so starting a new download stops tracking the earlier one.
     */
    private long mRequestId;
    private String mDownloadFileName;//mRequestId 对应的本地文件名
    /**
     * Request code that links PermissionGen.needPermission to the annotated success and failure
     * methods and to the check in onRequestPermissionsResult.
     */
    public static final int READ_FILE = 17;

    private RecyclerView recyclerView;
    private CourseDetailAdapter adapter;

    /**
     * Replaced in onCreate by the list from the LIST extra, which can be null.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceList = new ArrayList<>();
    private DownloadManager mDownloadManager;
    /**
     * Item of the last download tap, kept because the permission result arrives later in a
     * separate callback.
     */
    private CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean curDownloadSourceBean;
    /**
     * Kept across downloads so that repeated status notifications reuse one visible dialog instead
     * of stacking new ones.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Unchecked cast of the serialized extra; a missing extra gives null, which the next check
        // handles.
        sourceList = (List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>) getIntent().getSerializableExtra(LIST);
        String title = getIntent().getStringExtra(TITLE);
        // Defaults to TYPE_I, so a launch without the extra is labelled as in-class.
        int type = getIntent().getIntExtra(TYPE, TYPE_I);

        // On a missing or empty list only a toast is shown; the activity is not finished and no
        // layout, adapter or listeners are set up.
        if (sourceList == null || sourceList.size() == 0) {
            toast("没有数据！");
            return;
        }
        setContentView(R.layout.activity_course_detial);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        // Prefixes the title with the stage label, e.g. TYPE_A with title "Unit 1" becomes
        // "【课后】Unit 1".
        switch (type) {
            case TYPE_I:
                //课中
                title = "【课中】" + title;
                break;
            case TYPE_A:
                //课后
                title = "【课后】" + title;
                break;
            case TYPE_B:
                //课前
                title = "【课前】" + title;
                break;
        }
        toolbar.setTitle(title);

        TextView countView = findViewById(R.id.course_detail_count);
        // Builds the count line, e.g. three items render as 共3份内容 with the 3 coloured blue.
        String text = ("<p>共<span style=\"color:#429fd1;\">" + sourceList.size() + "</span>份内容</p>");
        // The flag-taking fromHtml overload exists only from API 24; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            countView.setText(Html.fromHtml(text));
        }

        recyclerView = findViewById(R.id.course_detail_rv);
        adapter = new CourseDetailAdapter(this, sourceList);
        adapter.setCourseType(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //列表项之间留出间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 2 pixels above and below every item, so adjacent items end up 4 pixels
                // apart.
                outRect.set(0, 2, 0, 2);
            }
        });

        adapter.setOnItemCourseDetailClickListener(new CourseDetailAdapter.OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>() {
            @Override
            public void onClickOnline(CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean bean, int position) {

                // An item with no file type is treated as an exam and opens the web statistics
                // page, e.g. base URL plus /#/main/realtime-statistics-index?examinationId=42 for
                // exam id 42.
                if (StringUtils.isNullOrEmpty(bean.getFileType())) {
                    Intent intent = new Intent(CourseDetailActivity.this, WebChildActivity.class);
                    String url = Prefs.getPrefs().getBaseWebUrl() + "/#/main/realtime-statistics-index";
                    intent.putExtra("KEY_URL", url + "?examinationId=" + bean.getExamId());
                    intent.putExtra("KEY_TITLE", bean.getTitle());
                    intent.putExtra("KEY_TOOLBAR", false);
                    CourseDetailActivity.this.startActivity(intent);
                } else {
                    // File types not listed in these cases fall through, and the tap does nothing.
                    switch (bean.getFileType()) {
                        case "png":
                        case "jpg":
                        case "jpeg":
                        case "image": {
                            String url = bean.getFileUrl();
                            // A null URL ends the tap without opening anything.
                            if (url == null) return;
                            // Relative paths are joined to a fixed storage host, e.g. "res/a.png"
                            // becomes that host followed by "res/a.png".
                            if (!url.startsWith("http")) {
                                url = "http://oss-cn-shanghai.aliyuncs.com/" + bean.getFileUrl();
                            }
                            Intent intent = new Intent(CourseDetailActivity.this, LessonsPhotoActivity.class);
                            intent.putExtra("PHOTO_URL", url);
                            intent.putExtra("TITLE", bean.getTitle());
                            CourseDetailActivity.this.startActivity(intent);
                        }
                        break;
                        case "mp4":
                        case "avi":
                        case "rmvb": {
                            String videoUrl;
                            if (bean.getFileUrl().startsWith("http")) {
                                videoUrl = bean.getFileUrl();
                            } else {
                                videoUrl = "http://oss-cn-shanghai.aliyuncs.com/" + bean.getFileUrl();
                            }
                            Intent intent = new Intent(CourseDetailActivity.this, SingleVideoActivity.class);
                            intent.putExtra("KEY_VIDEO_URL", videoUrl);
                            intent.putExtra("KEY_VIDEO_TITLE", bean.getTitle());
                            CourseDetailActivity.this.startActivity(intent);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onClickDownload(CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean bean, int position) {

                // The bean is stored before the permission request because readFile or
                // onRequestPermissionsResult reads it once the user answers.
                curDownloadSourceBean = bean;
                PermissionGen.needPermission(CourseDetailActivity.this, READ_FILE, PermissionCheckUtil.PERMISSIONS_STORAGE);
            }
        });
    }

    /**
     * Called by PermissionGen when the storage permission is granted; it reuses a file already
     * downloaded or starts a new download.
     */
    @PermissionSuccess(requestCode = READ_FILE)
    private void readFile() {
        if (curDownloadSourceBean == null) {
            return;
        }
        try {
            String fileUrl = curDownloadSourceBean.getFileUrl();
            if (fileUrl == null) return;
            if (!fileUrl.startsWith("http")) {
                fileUrl = "http://oss-cn-shanghai.aliyuncs.com/" + curDownloadSourceBean.getFileUrl();
            }
            // The local name is the last path segment of the raw URL, e.g. "course/7/notes.pdf"
            // gives "notes.pdf", so two resources ending in the same name share one local file.
            String[] pathSegments = curDownloadSourceBean.getFileUrl().split("/");
            String fileName = pathSegments[pathSegments.length - 1];
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
            final File file = new File(uri.getPath());
            // A file already in the Downloads folder is opened at once instead of being downloaded
            // again.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                startActivity(intent);
            } else {
                initDownloadFile(fileUrl, fileName, curDownloadSourceBean.getTitle());
                // The observer watches every download of this app, not just this one;
                // queryDownloadStatus narrows it to mRequestId. Unregistered first, so it stays
                // registered once however many downloads are started.
                getContentResolver().unregisterContentObserver(mDownloadObserver);
                getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("读取文件失败");
        }
    }

    //打开下载目录中的文件
    public void openAndroidFile(String path) {
        Intent intent = new Intent();
        File file = new File(path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        /* 调用getMIMEType()来取得MimeType */
        String type = FileUtil.getMIMEType(file);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + "/Download/" + path), type);
        startActivity(intent);
    }

    /**
     * Called by PermissionGen when the storage permission is denied; it only shows a hint to
     * enable the permission in settings.
     */
    @PermissionFail(requestCode = READ_FILE)
    private void showTip() {
        Toast.makeText(App.getCtx(), "您选择了取消授权，您需要到设置中开启权限才能使用哦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when one result came back for each requested permission, and then checks only
        // the first result.
        if (requestCode == READ_FILE && grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant this path queues the download directly, without the check for an
                // existing local file that readFile makes.
                if (curDownloadSourceBean == null) {
                    return;
                }
                String fileUrl = curDownloadSourceBean.getFileUrl();
                if (fileUrl == null) return;
                if (!fileUrl.startsWith("http")) {
                    fileUrl = "http://oss-cn-shanghai.aliyuncs.com/" + curDownloadSourceBean.getFileUrl();
                }
                String[] pathSegments = curDownloadSourceBean.getFileUrl().split("/");
                String fileName = pathSegments[pathSegments.length - 1];
                initDownloadFile(fileUrl, fileName, curDownloadSourceBean.getTitle());
                getContentResolver().unregisterContentObserver(mDownloadObserver);
                getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除ContentObserver
        if (mDownloadObserver != null) {
            getContentResolver().unregisterContentObserver(mDownloadObserver);
        }
    }

    /**
     * 通过DownloadManager将文件下载到公共下载目录
     *
     * @param url
     * @param fileName
     * @param title
     */
    private void initDownloadFile(String url, String fileName, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // 设置下载文件存放的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // 设置允许在移动网络和WIFI下下载
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        // 下载时在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // 设置通知栏的标题
        request.setTitle(title);

        // 将Request对象加入到下载队列，返回一个下载ID
        mRequestId = mDownloadManager.enqueue(request);
        // Stored next to mRequestId so that the completion check looks for the file this download
        // writes, even if another item is tapped later.
        mDownloadFileName = fileName;
    }

    /**
     * Query the download status for a given downLoadId.
     */
    private void queryDownloadStatus() {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mRequestId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            // An empty cursor, e.g. when the download was removed, leaves nothing to do.
            if (c != null && c.moveToFirst()) {
                int downloadSoFar = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Running, paused and failed states are ignored; only STATUS_SUCCESSFUL goes on to
                // check the file.
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    // The name passed to initDownloadFile for this download, whatever was tapped
                    // since.
                    String fileName = mDownloadFileName;
                    Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
                    final File file = new File(uri.getPath());
                    // The dialog is offered only if the file actually exists at the expected path.
                    if (file.exists()) {
                        // 对话框不在显示时重新创建，使按钮打开本次下载的文件
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            alertDialog = new AlertDialog.Builder(this).create();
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
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                                    try {
                                        CourseDetailActivity.this.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // No app on the device opens this file type.
                                        toast("读取文件失败");
                                    }
                                    // The dialog is dismissed whether or not an app opened the
                                    // file.
                                    dialog.dismiss();
                                }
                            });
                        }
                        // Notifications keep arriving after success, so the dialog is shown only
                        // when it is not already on screen.
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Observe download progress for downloading initiated on the UI thread.
     * 通过监听 cursor 来达到监听 Download状态改变的目的
     */
    private DownloadObserver mDownloadObserver = new DownloadObserver(new Handler());

    /**
     * Bridges download table changes to queryDownloadStatus; readFile and
     * onRequestPermissionsResult register it and onDestroy unregisters it.
     */
    private class DownloadObserver extends ContentObserver {

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Ignores which download changed, since the query itself filters by mRequestId.
            queryDownloadStatus();
        }
    }
}
