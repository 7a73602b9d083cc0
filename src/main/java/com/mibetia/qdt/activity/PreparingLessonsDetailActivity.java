/*
 * Shows the pages of one lesson-preparation document as swipeable images and lets the user replace
 * the current page with a photo. The document item arrives serialized in the launch intent, and
 * its page list feeds both the pager adapter (image URLs) and the SlipperyTitle strip, so both
 * share one index per page. The two floating buttons each set a single label and open a
 * camera/album chooser; the permission callbacks then start capture through LQRPhotoSelectUtils.
 * The captured file is compressed with Luban, decoded and scaled, Base64 encoded and sent by PUT.
 * A successful reply updates the pager image and the item's page entry at pageNo - 1, using pageNo
 * as it stands when the reply arrives.
 */
package com.mibetia.qdt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.protocol.bean.UpdatePhotoResp;
import com.mibetia.qdt.protocol.bean.UserViewInfo;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.Base64Util;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.utils.LQRPhotoSelectUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.SlipperyTitle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.previewlibrary.GPreviewBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 备课页面详情
 */
public class PreparingLessonsDetailActivity extends BaseActivity {
    /**
     * Created only when the item has pages; the upload reply handler uses it to refresh the shown
     * image.
     */
    private MyPagerAdapter adapter;
    private ViewPager viewPager;
    private SlipperyTitle slipperyTitle;
    private FloatingActionButton btnPersonalise;
    private FloatingActionButton btnReflection;
    /**
     * Assigned in init(), which runs only on the non-empty branch of onCreate; the permission
     * callbacks and onActivityResult call into it.
     */
    private LQRPhotoSelectUtils photoSelectUtils;
    private PrepareLessonsListResp.ResultBean.ListBean listBean;
    /**
     * 1-based page number; pager and list positions are always pageNo - 1.
     */
    private int pageNo;//当前页码
    /**
     * Holds exactly one label, set by whichever floating button was tapped last; it is sent as a
     * JSON array in the upload body.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * When false, both floating buttons are hidden, so no upload can be started from this screen.
     */
    private boolean showTab = false;//是否显示tab

    public static final String KEY_ITEM_BEAN = "KEY_ITEM_BEAN";
    public static final String KEY_SHOW_TAB = "KEY_SHOW_TAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because initToolBar uses it for the title.
        listBean = (PrepareLessonsListResp.ResultBean.ListBean) getIntent().getSerializableExtra(KEY_ITEM_BEAN);
        showTab = getIntent().getBooleanExtra(KEY_SHOW_TAB, false);
        setContentView(R.layout.activity_preparing_lessons_detail);

        initToolBar();
        viewPager = findViewById(R.id.pld_viewPager);
        slipperyTitle = findViewById(R.id.pld_slipper_title);
        btnPersonalise = findViewById(R.id.pld_personalise);
        btnReflection = findViewById(R.id.pld_reflection);

        // Keeps two pages on each side of the current one instantiated, so those ImageViews stay
        // attached while the user swipes nearby.
        viewPager.setOffscreenPageLimit(2);

        List<String> pageTitles = new ArrayList<>();
        List<UserViewInfo> thumbViewInfoList = new ArrayList<>();

        // With no pages, a non-cancelable dialog whose only button finishes the activity is shown,
        // and the adapter, listeners and photo selector are never set up.
        if (listBean == null || listBean.getDocImgs() == null || listBean.getDocImgsBeanList().size() < 1) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("对不起，没有列表数据")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            for (PrepareLessonsListResp.ResultBean.ListBean.DocImgsBean imgItem : listBean.getDocImgsBeanList()) {
                // The title is the page's own index from the data, not its position in the list.
                pageTitles.add(imgItem.getPageIndex() + "");

                String url = imgItem.getKey();
                if (url == null) {
                    // A page with no image keeps its place, so titles and images still share one
                    // index; the pager shows the error image for it.
                    thumbViewInfoList.add(new UserViewInfo(null));
                    continue;
                }
                // Relative keys get the fixed storage host prefix; keys already starting with
                // "http" are used as they are.
                if (!url.startsWith("http")) {
                    url = "http://oss-cn-shanghai.aliyuncs.com/" + imgItem.getKey();
                }
                thumbViewInfoList.add(new UserViewInfo(url));
            }


            adapter = new MyPagerAdapter(this, pageTitles, thumbViewInfoList);
            viewPager.setAdapter(adapter);
            // The strip receives the same page list the adapter was built from, so its positions
            // line up with pager positions.
            slipperyTitle.setDocImgsBeanList(listBean.getDocImgsBeanList());

            slipperyTitle.setViewPager(viewPager);

            slipperyTitle.setOnSlipperyTitleSelectedListener(new SlipperyTitle.OnSlipperyTitleSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    // Converts the 0-based pager position back to the 1-based pageNo.
                    pageNo = position + 1;
                }
            });

            // Opens on the last modified page, where 0 means none and falls back to page 1.
            // Example: a stored value of 3 gives pageNo 3 and selects pager item 2.
            pageNo = listBean.getDocImgsLastModifyPageIndex();
            if (listBean.getDocImgsLastModifyPageIndex() == 0) {
                pageNo = 1;
            }
            slipperyTitle.setItemSelected(pageNo - 1);
            viewPager.setCurrentItem(pageNo - 1);


            // Must run here so photoSelectUtils exists before any button can trigger a permission
            // callback.
            init();

            btnPersonalise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first keeps the label list at a single entry, even after repeated
                    // taps on either button.
                    labels.clear();
                    labels.add("个性化");
                    showChooseModelDialog(PreparingLessonsDetailActivity.this);
                }
            });

            btnReflection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labels.clear();
                    labels.add("反思");
                    showChooseModelDialog(PreparingLessonsDetailActivity.this);
                }
            });
        }

        // Runs on both branches, so with showTab false the buttons are hidden even when the
        // empty-data dialog is shown.
        if (!showTab) {
            btnReflection.setVisibility(View.GONE);
            btnPersonalise.setVisibility(View.GONE);
        }
    }

    /**
     * The back row finishes the activity; the title is set only when an item was passed in.
     */
    private void initToolBar() {
        LinearLayout llImgBack = findViewById(R.id.ll_img_back);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        llImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (listBean != null) {
            toolbarTitle.setText(listBean.getTitle());
        }
    }


    private void showChooseModelDialog(Context context) {
        // Choices are matched by their text in the click handler, so changing a label here means
        // changing the comparison too.
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("拍照")) {
                    // Request code 10001 pairs with takePhoto and showCameraTip; the result
                    // arrives through onRequestPermissionsResult.
                    PermissionGen.with(PreparingLessonsDetailActivity.this)
                            .addRequestCode(10001)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                } else if (items[which].equals("从相册选一张")) {
                    // The album path asks only for storage permissions under code 10002, which
                    // pairs with selectPhoto and showAlbumTip.
                    PermissionGen.needPermission(PreparingLessonsDetailActivity.this, 10002, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                } else if (items[which].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    private void init() {
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                try {
                    // Prints the original file size to standard output only; any failure while
                    // measuring is printed and ignored.
                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(outputFile)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Luban leaves files under 100 KB uncompressed, writes its output into getPath(),
                // and the filter skips empty paths and GIFs.
                Luban.with(PreparingLessonsDetailActivity.this)
                        .load(outputFile)
                        .ignoreBy(100)
                        .setTargetDir(getPath())
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgressDialog(PreparingLessonsDetailActivity.this, "压缩中…");
                            }

                            @Override
                            public void onSuccess(File file) {
                                // Reuses the progress dialog with new text; it stays open until
                                // the upload reply because savePhoto shows its own upload message
                                // next.
                                DialogUtils.showProgressDialog(PreparingLessonsDetailActivity.this, "压缩完成");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                // The uploaded data is this decoded bitmap scaled to 450 by 800,
                                // not the bytes of the compressed file.
                                bitmap = ImageUtil.scalingBitmapByMatrix(bitmap, 450, 800);
                                try {
                                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String baseString = Base64Util.bitmapToBase64(bitmap);
                                savePhoto(baseString);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A compression failure ends the flow here: the dialog is closed
                                // and nothing is uploaded.
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).launch();
            }
        }, false);
    }

    private void savePhoto(final String baseString) {
        // Built from the server root, the item identifier and "/change"; the user name is
        // URL-encoded before going into the query string.
        String url = prefs.getServerUrl() + "/prepare/" + listBean.getIdentifier() + "/change";

        url = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        Map<String, String> map = new HashMap<>();
        map.put("imgBase64", baseString);

        // pageNo is read when the request is built, so it names the page that was selected at that
        // moment.
        map.put("pageNo", pageNo + "");
        JSONArray jsonArray = new JSONArray(labels);
        // The labels are stored as a JSON array string, so the body carries them as one string
        // field.
        map.put("labels", jsonArray.toString());
        DialogUtils.showProgressDialog(this, "上传中…");
        // A PUT whose body is produced by the getBody override below from the same map.
        queue.add(new GsonRequest<UpdatePhotoResp>(Request.Method.PUT, url, UpdatePhotoResp.class, map, new Response
                .Listener<UpdatePhotoResp>() {
            @Override
            public void onResponse(UpdatePhotoResp resp) {
                // The dialog is closed first so it never stays open, whatever the reply code.
                DialogUtils.dismissProgressDialog();
                if (resp.getCode() == 0) {
                    if (resp.getResult() != null) {
                        UpdatePhotoResp.ResultBean result = resp.getResult();
                        if (result == null) {
                            return;
                        }
                        // The returned key may be relative and gets the same host prefix used in
                        // onCreate before it is shown.
                        String url = result.getKey();
                        if (url == null) {
                            return;
                        }
                        if (!url.startsWith("http")) {
                            url = "http://oss-cn-shanghai.aliyuncs.com/" + result.getKey();
                        }
                        // The pager gets the full URL, while the list entry below keeps the raw
                        // key, matching how keys are stored when the screen opens.
                        adapter.notifyItemImageViewChanged(pageNo - 1, url);
                        try {
                            // Copies key, time and labels into the in-memory page so the strip can
                            // redraw that page's status; any exception here is printed and
                            // dropped.
                            PrepareLessonsListResp.ResultBean.ListBean.DocImgsBean docImgsBean = listBean.getDocImgsBeanList().get(pageNo - 1);
                            docImgsBean.setKey(result.getKey());
                            docImgsBean.setCreateTime(result.getCreateTime());
                            docImgsBean.setLabels(result.getLabels());
                            slipperyTitle.setDocImgsBeanList(listBean.getDocImgsBeanList());
                            slipperyTitle.refreshItemViewStatusByPosition(pageNo - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A non-zero code shows the server message, or the bare code when the message
                    // is empty.
                    if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        toast(resp.getMessage());
                    } else {
                        toast(resp.getCode() + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only close the dialog; the user gets no message.
                DialogUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON with the request's parameter encoding, to match the JSON produced
                // by getBody.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serializes the whole map (image, page number, labels) with Gson; getBytes uses
                // the platform default charset.
                return new Gson().toJson(map).getBytes();
            }
        });

    }

    /**
     * The mkdirs result is ignored, so the same path, with its trailing slash, is returned whether
     * the folder was created, already existed or could not be made.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/qdt/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * PermissionGen calls this through the annotation when code 10001 is granted.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        photoSelectUtils.selectPhoto();
    }

    /**
     * Both denial handlers show the same hint to change the permission in settings.
     */
    @PermissionFail(requestCode = 10001)
    private void showCameraTip() {
        Toast.makeText(getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void showAlbumTip() {
        Toast.makeText(getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding here is what makes PermissionGen invoke the annotated success and failure
        // methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the selector finish capture or picking and call onFinish.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Builds one ImageView per page. titles and mThumbViewInfoList share indices, and itemImage
     * remembers the view made for each position so an upload can reload its image in place.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<String> titles = new ArrayList<>();
        private List<UserViewInfo> mThumbViewInfoList = new ArrayList<>();
        private Map<Integer, ImageView> itemImage = new HashMap<>();

        public MyPagerAdapter(Context context, List<String> titles, List<UserViewInfo> mThumbViewInfoList) {
            this.mContext = context;
            this.titles = titles;
            this.mThumbViewInfoList = mThumbViewInfoList;
        }

        @Override
        public int getCount() {
            // The count comes from titles, which onCreate fills one-for-one with the image list.
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout root is the ImageView itself; entries without a URL end up showing the
            // error drawable.
            ImageView item = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_lessons_detail, container, false);
            Glide.with(mContext).load(mThumbViewInfoList.get(position).getUrl())
                    .error(R.drawable.ic_error)
                    .into(item);

            // The position is kept in a tag so the click handler opens the preview at this page's
            // index.
            item.setTag(R.id.item_lessons_img, position);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRect(v);
                    GPreviewBuilder.from(((Activity) mContext))
                            .setData(mThumbViewInfoList)
                            .setSingleShowType(false)
                            .setCurrentIndex((Integer) v.getTag(R.id.item_lessons_img))
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            });
            container.addView(item);
            // A later instantiation of the same position replaces the stored view.
            itemImage.put(position, item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 设置缩放时的起始大小
         *
         * @param imgThumbIv
         */
        private void setRect(View imgThumbIv) {
            // Every entry receives the on-screen bounds of the clicked view, which the preview
            // uses as the start of its zoom animation.
            for (UserViewInfo userViewInfo : mThumbViewInfoList) {
                Rect bounds = new Rect();
                // 计算缩放图片定位数据
                imgThumbIv.getGlobalVisibleRect(bounds);
                userViewInfo.setBounds(bounds);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Sets the new URL, then reloads the cached view for that position directly, with the same
         * tag and preview click as instantiateItem, instead of asking the pager to rebuild pages.
         */
        public void notifyItemImageViewChanged(int position, String newPath) {
            if (mThumbViewInfoList.size() < position && position > -1) {
                return;
            }
            mThumbViewInfoList.get(position).setUrl(newPath);
            if (itemImage.containsKey(position)) {
                ImageView imageView = itemImage.get(position);
                Glide.with(mContext).load(mThumbViewInfoList.get(position).getUrl())
                        .error(R.drawable.ic_error)
                        .into(imageView);
                imageView.setTag(R.id.item_lessons_img, position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRect(v);
                        GPreviewBuilder.from(((Activity) mContext))
                                .setData(mThumbViewInfoList)
                                .setSingleShowType(false)
                                .setCurrentIndex((Integer) v.getTag(R.id.item_lessons_img))
                                .setType(GPreviewBuilder.IndicatorType.Number)
                                .start();
                    }
                });
            }
        }

        /**
         * Updates only the stored URL and calls notifyDataSetChanged; unlike
         * notifyItemImageViewChanged, it does not reload any cached ImageView itself.
         */
        public void setImagePathByPosition(int position, String newPath) {
            if (mThumbViewInfoList.size() < position) {
                return;
            }
            mThumbViewInfoList.get(position).setUrl(newPath);
            notifyDataSetChanged();
        }
    }

}
