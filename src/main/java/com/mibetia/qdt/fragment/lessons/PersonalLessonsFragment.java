/*
 * Lists lesson files of type "1" with drop-down filters and per-row actions. After the view is
 * created it requests the filter parameters. onPrepareLessonEvent turns the reply into the
 * drop-down menu and loads the list, and onPrepareLessonsListEvent refills the list that backs the
 * adapter. Tapping a row control opens, shares, renames or deletes that item; sharing, renaming
 * and deleting send Volley requests on the inherited queue, carry the access token and user name
 * in the query, and update the adapter on success. Both handlers are EventBus subscribers, so they
 * receive events only between onStart and onStop.
 */
package com.mibetia.qdt.fragment.lessons;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baiiu.filter.DropDownMenu;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.LessonsPhotoActivity;
import com.mibetia.qdt.activity.PreparingLessonsDetailActivity;
import com.mibetia.qdt.activity.SingleVideoActivity;
import com.mibetia.qdt.adapter.DropMenuAdapter;
import com.mibetia.qdt.adapter.PersonalLessonsAdapter;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.bean.BooleanResultResp;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.protocol.bean.PrepareLessonsResp;
import com.mibetia.qdt.protocol.bean.PrepareParamsResp;
import com.mibetia.qdt.protocol.bean.StringResultResp;
import com.mibetia.qdt.protocol.event.PrepareLessonEvent;
import com.mibetia.qdt.protocol.event.PrepareLessonsListEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.InterfaceRequestManager;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.ChooseLessonsShareDialog;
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
 * Uses prefs, queue and toast without declaring them, so they come from BaseFragment. Every change
 * to what is shown goes through resultBeanList, or through single bean objects inside it, followed
 * by an adapter notification.
 */
public class PersonalLessonsFragment extends BaseFragment {
    /**
     * Type tag sent with every parameter and list request. Incoming events are matched against it,
     * so events carrying any other type are ignored by both handlers.
     */
    private static final String TYPE = "1";
    private RecyclerView recyclerView;
    private DropDownMenu dropDownMenu;
    private PersonalLessonsAdapter adapter;
    /**
     * Filter choices collected so far, mapping each filter key to its chosen value. A new choice
     * overwrites only its own key, and the whole map is resent with every list request, including
     * the refreshes on resume and on becoming visible.
     */
    private Map<String, String> filterParams = new HashMap<>();
    /**
     * Backing list handed to the adapter once in onViewCreated. It is cleared and refilled in
     * place rather than reassigned, so the adapter keeps pointing at the same instance.
     */
    private List<PrepareLessonsListResp.ResultBean.ListBean> resultBeanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lessons_personal, null);
        recyclerView = view.findViewById(R.id.rv_lessons_personal);
        dropDownMenu = view.findViewById(R.id.dropDownMenu);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PersonalLessonsAdapter(getContext(), resultBeanList);
        recyclerView.setAdapter(adapter);
        // Asks for this type's filter parameters. onPrepareLessonEvent handles the reply by
        // building the drop-down menu and then requesting the first list.
        InterfaceRequestManager.getPrepareLessonsParams(TYPE);

        adapter.setOnItemChildClickListener(new PersonalLessonsAdapter.OnItemChildClickListener() {
            @Override
            public void onClickItem(View view, int childPosition, PrepareLessonsListResp.ResultBean.ListBean itemBean, int groupPosition) {
                // childPosition tells which control on the row was tapped: 0 opens the file, 1
                // shares it, 2 renames it and 3 deletes it. Any other value does nothing.
                switch (childPosition) {
                    case 0:
                        jumpViewByFileType(itemBean.getFileType(), itemBean, groupPosition);
                        break;
                    case 1:
                        ChooseLessonsShareDialog dialog = new ChooseLessonsShareDialog(getContext(), itemBean);
                        dialog.setOnDialogClickListener(new ChooseLessonsShareDialog.OnDialogClickListener() {
                            @Override
                            public void onCancel(AlertDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onOk(AlertDialog dialog, CheckBox cbGroup, CheckBox cbPublic) {
                                dialog.dismiss();
                                if (cbGroup.isChecked()) {
                                    sharePrepareItem(itemBean, groupPosition, 2);
                                }
                                if (cbPublic.isChecked()) {
                                    sharePrepareItem(itemBean, groupPosition, 3);
                                }
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                    case 2:
                        showModifyLessonsTitleDialog(itemBean, groupPosition);
                        break;
                    case 3:
                        showDeleteToastDialog(itemBean, groupPosition);
                        break;
                }
            }
        });
    }

    /**
     * Picks a viewer from the file type string. Word and pdf open PreparingLessonsDetailActivity
     * with KEY_SHOW_TAB true, and ppt and excel open it with KEY_SHOW_TAB false. Image types open
     * LessonsPhotoActivity and video types open SingleVideoActivity, while any other type shows an
     * unsupported-format toast. groupPosition is not used here.
     */
    private void jumpViewByFileType(String fileType, PrepareLessonsListResp.ResultBean.ListBean itemBean, int groupPosition) {
        String filePath;
        Intent intent;
        Bundle bundle;
        switch (fileType) {
            case "word":
            case "pdf":
                // A document whose status is "processing" is not opened. Instead a notice dialog
                // with a single OK button asks the user to retry later. Any other status,
                // including null, opens the detail screen.
                if ("processing".equals(itemBean.getBaiduDocumentStatus())) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(getContext(), "提示", "转码中，请稍后再试!", 0);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    intent = new Intent(getContext(), PreparingLessonsDetailActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_ITEM_BEAN", itemBean);
                    bundle.putBoolean("KEY_SHOW_TAB", true);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                break;
            case "ppt":
            case "excel":
                // Same processing check as for word and pdf; only the KEY_SHOW_TAB value differs.
                if ("processing".equals(itemBean.getBaiduDocumentStatus())) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(getContext(), "提示", "转码中，请稍后再试!", 0);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    intent = new Intent(getContext(), PreparingLessonsDetailActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("KEY_ITEM_BEAN", itemBean);
                    bundle.putBoolean("KEY_SHOW_TAB", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case "png":
            case "jpeg":
            case "jpg":
            case "image":
                // A file URL that already starts with "http" (which also matches "https") is used
                // as is. Any other value is treated as a relative path and gets the storage host
                // prefixed; for example "lessons/a.png" becomes that host followed by
                // "lessons/a.png".
                filePath = itemBean.getFileUrl().startsWith("http") ? itemBean.getFileUrl() : "http://oss-cn-shanghai.aliyuncs.com/" + itemBean.getFileUrl();
                intent = new Intent(getContext(), LessonsPhotoActivity.class);
                intent.putExtra("PHOTO_URL", filePath);
                intent.putExtra("TITLE", itemBean.getTitle());
                startActivity(intent);
                break;
            case "mp4":
            case "avi":
            case "rmvb":
                // Same address rule as for images, then the address and title go to the video
                // screen.
                filePath = itemBean.getFileUrl().startsWith("http") ? itemBean.getFileUrl() : "http://oss-cn-shanghai.aliyuncs.com/" + itemBean.getFileUrl();
                intent = new Intent(getContext(), SingleVideoActivity.class);
                intent.putExtra("KEY_VIDEO_URL", filePath);
                intent.putExtra("KEY_VIDEO_TITLE", itemBean.getTitle());
                startActivity(intent);
                break;
            default:
                toast("对不起，手机暂时不支持该格式，敬请期待!");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the fragment is marked visible to the user, so a fragment resumed in
        // the background sends no list request; setUserVisibleHint covers the moment it becomes
        // visible.
        if (getUserVisibleHint()) {
            InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment becomes visible, using whatever filters have been chosen
        // so far. Combined with onResume, a visible fragment can request the list more than once.
        if (isVisibleToUser) {
            InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
        }
    }

    /**
     * Asks for confirmation, quoting the item title in the message. Only the positive button calls
     * deleteItem; the negative button just closes the dialog.
     */
    private void showDeleteToastDialog(final PrepareLessonsListResp.ResultBean.ListBean itemBean, final int groupPosition) {
        new AlertDialog.Builder(getContext())
                .setTitle("提示").setMessage("您确定删除“" + itemBean.getTitle() + "”吗？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(itemBean, groupPosition);
                    }
                })
                .show();
    }

    private void showModifyLessonsTitleDialog(final PrepareLessonsListResp.ResultBean.ListBean itemBean, final int groupPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("修改名称");

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_edit, null);
        final EditText editText = dialogView.findViewById(R.id.et_content);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint("请输入课件名称");
        // A null or empty title becomes "", so setText and setSelection below always get a string
        // and a valid cursor position at its end.
        String title = StringUtils.isNullOrEmpty(itemBean.getTitle()) ? "" : itemBean.getTitle();
        editText.setText(title);
        editText.setSelection(title.length());

        builder.setView(dialogView);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = editText.getText().toString();
                // An empty entry only shows a toast, and the dialog still closes. Any non-empty
                // text, including whitespace only, is sent to modifyPrepareTitle.
                if (StringUtils.isNullOrEmpty(title)) {
                    toast("新名称不能为空！");
                } else {
                    modifyPrepareTitle(itemBean, groupPosition, title);
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts the identifier and the new title to the update endpoint. On code 200 with a non-null
     * result, the title the server returns, not the typed one, is written into the bean and only
     * that row is redrawn. Other codes show the server message, or the bare code when there is no
     * message.
     */
    private void modifyPrepareTitle(final PrepareLessonsListResp.ResultBean.ListBean itemBean, final int groupPosition, String title) {
        String url = prefs.getCourseUrl() + "/prepare/update";
        // Only the user name is percent-encoded, so spaces or non-ASCII characters in it stay
        // valid in the query; the token is appended as it is.
        String requestUrl = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        final Map<String, String> params = new HashMap<>();
        params.put("identifier", itemBean.getIdentifier());
        params.put("title", title);

        DialogUtils.showProgressDialog(getContext());

        GsonRequest<PrepareLessonsResp> request = new GsonRequest<PrepareLessonsResp>(Request.Method.POST, requestUrl, PrepareLessonsResp.class, params, new Response.Listener<PrepareLessonsResp>() {
            @Override
            public void onResponse(PrepareLessonsResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 200) {
                    if (response.getResult() != null) {
                        itemBean.setTitle(response.getResult().getTitle());
                        adapter.notifyItemChanged(groupPosition);
                    }
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                } else {
                    toast(response.getCode() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure only the progress dialog closes: no toast is shown
                // and the item keeps its old title.
                DialogUtils.dismissProgressDialog();
            }
        }) {
            // These two overrides replace Volley's form encoding. The params map is sent as a JSON
            // object, for example {"identifier":"x","title":"y"}, declared with the request's
            // parameter encoding.
            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return new Gson().toJson(params).getBytes();
            }
        };
        queue.add(request);
    }

    /**
     * Shares one item through a GET request whose path carries the item identifier and the share
     * type (2 or 3 from the share dialog). On code 200 the boolean result decides success; other
     * codes show the server message or the bare code.
     */
    private void sharePrepareItem(final PrepareLessonsListResp.ResultBean.ListBean itemBean, final int groupPosition, int type) {
        String url = prefs.getCourseUrl() + "/prepare/share/" + itemBean.getIdentifier() + "/type/" + type;
        String requestUrl = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());

        DialogUtils.showProgressDialog(getContext());

        GsonRequest<BooleanResultResp> request = new GsonRequest<BooleanResultResp>(Request.Method.GET, requestUrl, BooleanResultResp.class, new Response.Listener<BooleanResultResp>() {
            @Override
            public void onResponse(BooleanResultResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 200) {
                    // Only a true result marks the item shared and tells of success.
                    if (response.isResult()) {
                        // The shared flag is set on the bean that sits in resultBeanList, and only
                        // its row is redrawn.
                        itemBean.setShared(true);
                        adapter.notifyItemChanged(groupPosition);
                        toast("恭喜你，分享成功！");
                    } else {
                        toast("分享失败，请重新尝试！");
                    }
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                } else {
                    toast(response.getCode() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * Deletes one item through a GET request to the delete path for its identifier. On code 200
     * the row is removed through adapter.itemRemoved at the position captured when the row was
     * tapped. A failure only closes the progress dialog.
     */
    private void deleteItem(PrepareLessonsListResp.ResultBean.ListBean itemBean, final int groupPosition) {
        String url = prefs.getCourseUrl() + "/prepare/del/" + itemBean.getIdentifier();
        String requestUrl = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());

        DialogUtils.showProgressDialog(getContext());

        GsonRequest<PrepareLessonsResp> request = new GsonRequest<PrepareLessonsResp>(Request.Method.GET, requestUrl, PrepareLessonsResp.class, new Response.Listener<PrepareLessonsResp>() {
            @Override
            public void onResponse(PrepareLessonsResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 200) {
                    adapter.itemRemoved(groupPosition);
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                } else {
                    toast(response.getCode() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * Subscribes to events only while started; replies that arrive after onStop are not delivered
     * here. The register and unregister calls must stay paired, since EventBus rejects a second
     * registration of the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the filter-parameter reply for this type. An event code of 1 or a null response is
     * dropped silently. The result is a JSON array string, and each element is parsed into a
     * ResultBean in turn; a JSONException stops parsing but keeps the elements parsed before it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareLessonEvent(PrepareLessonEvent event) {
        if (TYPE.equals(event.getType())) {
            StringResultResp resp = event.getResp();
            if (1 != event.getCode() && resp != null) {
                if (resp.getCode() == 200) {
                    List<PrepareParamsResp.ResultBean> resultBeanList = new ArrayList<>();
                    if (!StringUtils.isNullOrEmpty(resp.getResult())) {
                        try {
                            JSONArray jsonArray = new JSONArray(resp.getResult());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                resultBeanList.add(new Gson().fromJson(jsonArray.get(i).toString(), PrepareParamsResp.ResultBean.class));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Menu titles come only from parameters with at least one option, while the
                    // adapter gets the full list. For example, three parameters with 4, 0 and 2
                    // options give two titles, the first and third labels.
                    if (resultBeanList.size() > 0) {
                        int resultBeanCount = resultBeanList.size();
                        List<String> filterBeanTitles = new ArrayList<>();
                        for (int i = 0; i < resultBeanCount; i++) {
                            PrepareParamsResp.ResultBean resultBean = resultBeanList.get(i);
                            if (resultBean.getValue().getList().size() > 0) {
                                filterBeanTitles.add(resultBean.getValue().getLabel());
                            }
                        }

                        String[] filterArray = new String[filterBeanTitles.size()];
                        filterBeanTitles.toArray(filterArray);

                        // Each selection sets that tab's text to the chosen label, closes the
                        // menu, stores the value under its key in filterParams and reloads the
                        // list with all collected filters.
                        dropDownMenu.setMenuAdapter(new DropMenuAdapter(getContext(), filterArray, resultBeanList, new DropMenuAdapter.OnFilterSelectedListener() {
                            @Override
                            public void onSelectedListener(int position, String label, String key, String value) {
                                dropDownMenu.setPositionIndicatorText(position, label);
                                dropDownMenu.close();
                                filterParams.put(key, value);
                                InterfaceRequestManager.getPrepareLessonsList(TYPE, filterParams);
                            }
                        }));

                        // First list load after the menu is built. It runs only when at least one
                        // parameter was parsed; with none, loading rests on the onResume and
                        // visibility requests.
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
        // Dismissed for every list event, even ones for another type or with an error code,
        // because the filtering comes after it.
        DialogUtils.dismissProgressDialog();
        PrepareLessonsListResp resp = event.getResp();
        // An event code of 1 or a null response is dropped without a message.
        if (TYPE.equals(event.getType()) && 1 != event.getCode() && resp != null) {
            if (resp.getCode() == 200) {
                // Replaces the contents of the list in place with the server's list. The adapter
                // holds this same object, so notifyDataSetChanged is enough to redraw every row.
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
