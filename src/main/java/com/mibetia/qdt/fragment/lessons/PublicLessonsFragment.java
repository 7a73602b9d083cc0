/*
 * Shows one tab of lesson-preparation entries as a list with a drop-down filter menu, fed by
 * server replies that arrive as EventBus events. Once the view exists the tab asks for its filter
 * options; the option reply builds the menu and then requests the list, and each filter pick
 * stores a key/value in filterParams and requests the list again. Becoming visible also requests
 * the list with the current filterParams. List replies refill resultBeanList and notify the
 * adapter built over it. Item clicks either open the entry by its file type or send a praise
 * request whose returned count is written back into that row.
 */
package com.mibetia.qdt.fragment.lessons;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baiiu.filter.DropDownMenu;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.LessonsPhotoActivity;
import com.mibetia.qdt.activity.PreparingLessonsDetailActivity;
import com.mibetia.qdt.activity.SingleVideoActivity;
import com.mibetia.qdt.adapter.DropMenuAdapter;
import com.mibetia.qdt.adapter.PublicLessonsAdapter;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.protocol.bean.PrepareParamsResp;
import com.mibetia.qdt.protocol.bean.ResultIntegerResp;
import com.mibetia.qdt.protocol.bean.StringResultResp;
import com.mibetia.qdt.protocol.event.PrepareLessonEvent;
import com.mibetia.qdt.protocol.event.PrepareLessonsListEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.InterfaceRequestManager;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tab for shared lesson preparations. TYPE "3" is sent with both the filter-option request and the
 * list request, and it decides which option and list events this tab accepts. Replies arrive only as
 * EventBus events, so none are received between onStop and onStart.
 */
public class PublicLessonsFragment extends BaseFragment {

    /*服务器筛选参数类型*/
    private static final String TYPE = "3";

    /**
     * Set in onCreateView; onViewCreated and the event handlers rely on these being assigned
     * before they run.
     */
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated over resultBeanList; the list handler and the praise reply notify
     * it after changing rows.
     */
    private PublicLessonsAdapter adapter;
    private DropDownMenu dropDownMenu;//筛选菜单

    /*筛选参数*/
    private Map<String, String> filterParams = new HashMap<>();
    /**
     * Rows given to the adapter; this instance is cleared and refilled in place and never
     * reassigned, so the adapter keeps pointing at the current rows.
     */
    private List<PrepareLessonsListResp.ResultBean.ListBean> resultBeanList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and the filter menu are looked up by id in this layout, so both ids must exist
        // in it.
        View view = inflater.inflate(R.layout.fragment_lessons_personal, null);
        recyclerView = view.findViewById(R.id.rv_lessons_personal);
        dropDownMenu = view.findViewById(R.id.dropDownMenu);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is set up here rather than in onCreateView, after the views above have been
        // found.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PublicLessonsAdapter(getContext(), resultBeanList);
        recyclerView.setAdapter(adapter);

        /*网络请求获取备课筛选选项列表*/
        InterfaceRequestManager.getPrepareLessonsParams(TYPE);

        // Only actions 0 (open) and 4 (praise) are handled; any other action is ignored. The
        // position is passed on so a praise reply can redraw just that row.
        adapter.setOnItemChildClickListener((v, action, itemBean, position) -> {
            switch (action) {
                /*-------------------跳转----查看备课内容根据类型跳转查看位置*/
                case 0:
                    jumpViewByFileType(itemBean.getFileType(), itemBean, position);
                    break;
                /*---------------------------点赞*/
                case 4:
                    praiseItem(itemBean, position);
                    break;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on each visibility change; every time the tab becomes visible the list is reloaded
        // with the filters picked so far, so choices survive switching tabs.
        if (isVisibleToUser) {//仅查看用户可见的fragment
            /**
             * 网络请求获取备课信息- 总列表
             * */
            InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
        }
    }

    /*----------------------------跳转----打开备课item根据类型的视图------------------------------------------*/
    private void jumpViewByFileType(String fileType, PrepareLessonsListResp.ResultBean.ListBean bean, int position) {
        // Cases are exact, case-sensitive strings, so "PDF" falls through to the default toast.
        // fileType must be non-null, because a switch on a String calls hashCode on it.
        switch (fileType) {
            /*pdf ,word打开资源文件详情*/
            case "pdf":
            case "word":
                // An entry whose document status is "processing" is not opened; a dialog with a
                // single OK button that only dismisses it is shown instead. Any other status,
                // including null, opens the detail screen.
                if ("processing".equals(bean.getBaiduDocumentStatus())) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(getContext(), "提示", "转码中，请稍后再试!", 0);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // The whole entry is passed serialized under KEY_ITEM_BEAN, with KEY_SHOW_TAB
                    // set to false.
                    Intent intent = new Intent(getContext(), PreparingLessonsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_ITEM_BEAN", bean);
                    bundle.putBoolean("KEY_SHOW_TAB", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            /*图片打开图片*/
            case "jpg":
            case "jpeg":
            case "png":
            case "image":
                String photoUrl;
                // A URL already starting with "http" is used as it is; anything else is taken as a
                // path under the fixed storage host, so "a/b.png" becomes host + "a/b.png".
                // getFileUrl() must be non-null.
                if (bean.getFileUrl().startsWith("http")) {
                    photoUrl = bean.getFileUrl();
                } else {
                    photoUrl = "http://oss-cn-shanghai.aliyuncs.com/" + bean.getFileUrl();
                }
                Intent intent = new Intent(getContext(), LessonsPhotoActivity.class);
                intent.putExtra("PHOTO_URL", photoUrl);
                intent.putExtra("TITLE", bean.getTitle());
                startActivity(intent);
                break;
            /*视频在界面上播放*/
            case "rmvb":
            case "avi":
            case "mp4":
                String videoUrl;
                // Video URLs are completed by the same prefix rule as images before the player
                // screen opens with the URL and title.
                if (bean.getFileUrl().startsWith("http")) {
                    videoUrl = bean.getFileUrl();
                } else {
                    videoUrl = "http://oss-cn-shanghai.aliyuncs.com/" + bean.getFileUrl();
                }
                Intent videoIntent = new Intent(getContext(), SingleVideoActivity.class);
                videoIntent.putExtra("KEY_VIDEO_URL", videoUrl);
                videoIntent.putExtra("KEY_VIDEO_TITLE", bean.getTitle());
                startActivity(videoIntent);
                break;
            /*ppt,excel打开资源文件详情*/
            case "ppt":
            case "excel":
                // Same processing check and detail screen as the pdf and word branch.
                if ("processing".equals(bean.getBaiduDocumentStatus())) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(getContext(), "提示", "转码中，请稍后再试!", 0);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Intent detailIntent = new Intent(getContext(), PreparingLessonsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_ITEM_BEAN", bean);
                    bundle.putBoolean("KEY_SHOW_TAB", false);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                }
                break;
            // zip has no viewer and shares the default toast with every type not listed above.
            case "zip":
            default:
                toast("对不起，手机暂时不支持该格式，敬请期待!");
                break;
        }
    }


    /*--------------点赞item-----------------------*/
    private void praiseItem(final PrepareLessonsListResp.ResultBean.ListBean itemBean, final int position) {
        // 获取课程路径
        String courseUrl = prefs.getCourseUrl();
        // 拼接接口路径和参数
        StringBuilder urlBuilder = new StringBuilder();
        // This builds, for example, courseUrl + "/prepare/praise/42?access_token=T&userName=U".
        // The user name is URL-encoded; the other values are appended as they are.
        urlBuilder.append(courseUrl).append("/prepare/praise/").append(itemBean.getIdentifier());
        urlBuilder.append("?access_token=").append(prefs.getAccessToken());
        urlBuilder.append("&userName=").append(Uri.encode(prefs.getUserName()));

        // The dialog shown here is dismissed in both the success and the error listener, so it is
        // cleared whichever way the request ends.
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<ResultIntegerResp> request = new GsonRequest<>(
                Request.Method.GET,
                urlBuilder.toString(),
                ResultIntegerResp.class,
                new Response.Listener<ResultIntegerResp>() {
                    @Override
                    public void onResponse(ResultIntegerResp resp) {
                        DialogUtils.dismissProgressDialog();
                        // On 200 the row takes the count sent back by the server instead of adding
                        // one locally, and only that row is redrawn.
                        if (resp.getCode() == 200) {
                            itemBean.setPraiseTimes(resp.getResult());
                            adapter.notifyItemChanged(position);
                        } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        } else {
                            // With no message the bare code is shown, so a reply with code 500 and
                            // an empty message shows the text "500".
                            toast(resp.getCode() + "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or parse failure only closes the progress dialog; no message
                        // is shown and the row is left as it was.
                        DialogUtils.dismissProgressDialog();
                    }
                }
        );

        // queue comes from BaseFragment; the listeners above run once Volley delivers the result.
        queue.add(request);

    }



    /*---------------------------------------------------以下是eventBus相关---------------------------------------------*/
    @Override
    public void onStart() {
        super.onStart();
        // Register here and unregister in onStop form a pair, so the subscribers below receive
        // events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareLessonEvent(PrepareLessonEvent event) {
        // Option replies carry the type they were requested for; replies for other tabs are
        // ignored.
        if (TYPE.equals(event.getType())) {
            StringResultResp resp = event.getResp();
            // Code 1 or a null reply is dropped with no message.
            if (1 != event.getCode() && resp != null) {
                if (resp.getCode() == 200) {
                    List<PrepareParamsResp.ResultBean> preparingParamsList = new ArrayList<>();
                    // The result is a JSON array held in a string; each element is turned back
                    // into text and mapped by Gson to one option group.
                    if (!StringUtils.isNullOrEmpty(resp.getResult())) {
                        try {
                            JSONArray jsonArray = new JSONArray(resp.getResult());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PrepareParamsResp.ResultBean bean = new Gson().fromJson(
                                        jsonArray.get(i).toString(),
                                        PrepareParamsResp.ResultBean.class);
                                preparingParamsList.add(bean);
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; groups read before it are kept, and if
                            // none were read the menu is not built and no list request is made
                            // here.
                            e.printStackTrace();
                        }
                    }
                    /*初始化筛选*/
                    if (preparingParamsList.size() > 0) {
                        //初始化下拉选项title文字
                        List<String> preparingSeason = new ArrayList<>();
                        // Only groups with at least one option contribute a title; the adapter
                        // below still receives every parsed group, including empty ones.
                        for (int i = 0, count = preparingParamsList.size(); i < count; i++) {
                            PrepareParamsResp.ResultBean paramsBean = preparingParamsList.get(i);
                            if (paramsBean.getValue().getList().size() > 0) {
                                preparingSeason.add(paramsBean.getValue().getLabel());
                            }
                        }
                        String[] titles = new String[preparingSeason.size()];
                        preparingSeason.toArray(titles);
                        dropDownMenu.setMenuAdapter(new DropMenuAdapter(
                                getContext(),
                                titles,
                                preparingParamsList,
                                new DropMenuAdapter.OnFilterSelectedListener() {
                                    @Override
                                    public void onSelectedListener(int position, String title, String key, String value) {
                                        //设置筛选item文字
                                        dropDownMenu.setPositionIndicatorText(position, title);
                                        dropDownMenu.close();
                                        // put replaces an earlier value for the same key, so the
                                        // map holds one value per key and all picks so far go with
                                        // the next request.
                                        filterParams.put(key, value);
                                        /**
                                         * 网络请求获取备课信息- 总列表
                                         * */
                                        InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
                                    }
                                }));
                        /**
                         * 网络请求获取备课信息- 总列表
                         * */
                        InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
                    }


                } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                    toast(resp.getMessage());
                } else {
                    toast(resp.getCode() + "");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareLessonsListEvent(PrepareLessonsListEvent event) {

        // The progress dialog is dismissed for every list event, even one for another tab or a
        // failed request.
        DialogUtils.dismissProgressDialog();
        PrepareLessonsListResp resp = event.getResp();
        // List events are shared by tabs too, so only those with this tab's TYPE replace its rows.
        if (TYPE.equals(event.getType()) && 1 != event.getCode() && resp != null) {
            if (resp.getCode() == 200) {

                // Rows are replaced rather than appended, so the list shows only the latest
                // accepted reply; getResult() must be non-null here.
                resultBeanList.clear();
                resultBeanList.addAll(resp.getResult().getList());
                adapter.notifyDataSetChanged();

            } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                toast(resp.getMessage());
            } else {
                toast(resp.getCode() + "");
            }
        }
    }


}
