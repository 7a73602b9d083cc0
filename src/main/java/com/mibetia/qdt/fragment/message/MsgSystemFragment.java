/*
 * Lists system announcements (type 1) for the signed-in user as expandable rows and marks each one
 * read when it is first tapped. Becoming visible triggers getMessageList, which fetches page 1
 * with up to 100 entries through the inherited Volley queue and refills resultBeans, the list the
 * adapter reads. A row tap shows or hides the body. For a status 0 bean, setItemMsgStatusRead asks
 * the server to mark it read, then hides the row's dot and sets the bean's status to 1. Rows show
 * no sender avatar. The server address, user id, token and toast come from the base fragment.
 */
package com.mibetia.qdt.fragment.message;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.fragment.BaseTitleFragment;
import com.mibetia.qdt.protocol.bean.MessageListResp;
import com.mibetia.qdt.protocol.bean.ResultBooleanResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.Constants;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CircleImageView;
import com.mibetia.qdt.view.EmptyRecyclerView;
import com.mibetia.qdt.view.HrefTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息-系统公告
 */
public class MsgSystemFragment extends BaseTitleFragment {

    private EmptyRecyclerView recyclerView;
    /**
     * Built over resultBeans itself, so the list must be changed in place, not reassigned.
     */
    private MyAdapter adapter;
    /**
     * Only getMessageList writes to this list. The adapter and the click listeners read and update
     * its beans.
     */
    private List<MessageListResp.ResultBean.UserMessagesBean> resultBeans;

    public MsgSystemFragment() {
        // Created with the fragment rather than with its view, so a recreated view gets an adapter
        // over the messages already loaded.
        resultBeans = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_msg, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv_msg_system);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts 15 px above and below every row, so two neighbouring rows end up 30 px
                // apart.
                outRect.set(0, 15, 0, 15);
            }
        });
        adapter = new MyAdapter(getContext(), resultBeans);
        recyclerView.setAdapter(adapter);
        // Set after the adapter, with the empty-state view from the same fragment layout.
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on every switch to visible, so announcements are refetched each time the page is
        // shown; a switch to hidden does nothing.
        if (isVisibleToUser) {
            getMessageList();
        }
    }

    private void getMessageList() {
        //type 消息类型 1 系统公告 2 私信
        //status 消息状态 0 未读 1 已读

        String url = prefs.getServerUrl() + "/moocapi/userMessage/user/" + prefs.getUserId();
        // For user 42 and token T the final URL ends in
        // /user/42?access_token=T&page=1&size=100&type=1, so at most the first 100 announcements
        // arrive.
        url += "?access_token=" + prefs.getAccessToken();
        url += "&page=1";
        url += "&size=100";
        url += "&type=1";
        final GsonRequest<MessageListResp> req = new GsonRequest<>(Request.Method.GET, url, MessageListResp.class, new Response.Listener<MessageListResp>() {
            @Override
            public void onResponse(MessageListResp resp) {
                try {
                    // Closed first, so the dialog goes away even if the code below throws.
                    DialogUtils.dismissProgressDialog();
                    if (resp.getCode() == 0) {
                        // A zero code with an empty list keeps the previous rows. A null result
                        // throws here and lands in the catch below.
                        if (resp.getResult().getUserMessages().size() > 0) {
                            resultBeans.clear();
                            resultBeans.addAll(resp.getResult().getUserMessages());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Server errors are toasted only when they carry non-empty text; the list
                        // is left as it was.
                        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here are printed and swallowed, so the user sees no error.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only closes the dialog; the rows already shown stay.
                DialogUtils.dismissProgressDialog();
            }
        });
        // Shown before queuing, so whichever listener runs has a dialog to close.
        DialogUtils.showProgressDialog(getContext());
        queue.add(req);
    }

    /**
     * Sends the read request for one bean's id. The captured holder and bean let the reply update
     * exactly the tapped row.
     */
    private void setItemMsgStatusRead(final MyAdapter.ViewHolder holder, final MessageListResp.ResultBean.UserMessagesBean messagesBean) {
        String url = prefs.getServerUrl() + "/moocapi/userMessage/read/message/" + messagesBean.getId();
        url += "?access_token=" + prefs.getAccessToken();
        final GsonRequest<ResultBooleanResp> req = new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class, new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp resp) {
                try {
                    DialogUtils.dismissProgressDialog();
                    if (resp.getCode() == 0) {
                        // Success needs both a zero code and a true result. Setting status 1 stops
                        // later taps from resending the request and keeps the dot hidden on
                        // rebind.
                        if (resp.isResult()) {
                            holder.imgDot.setVisibility(View.INVISIBLE);
                            messagesBean.setStatus(1);
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped, so the bean stays at status 0 and a later tap tries again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(req);
    }

    @Override
    public CharSequence getTitle() {
        // Fixed page title, not read from resources.
        return "系统公告";
    }

    /**
     * Turns each bean of the shared list into an item_content_msg row; it reads the list but never
     * modifies it.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<MessageListResp.ResultBean.UserMessagesBean> data;

        public MyAdapter(Context context, List<MessageListResp.ResultBean.UserMessagesBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_msg, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                // Null beans are skipped, leaving the row as last bound. Any exception while
                // binding is printed, and the row stays partly filled.
                final MessageListResp.ResultBean.UserMessagesBean resultBean = data.get(position);
                if (resultBean != null) {
                    Spanned msg;
                    Spanned title;
                    // From Android N on, title and body go through Constants.appendHrefUrl and
                    // compact HTML parsing; before N the raw strings are parsed with the legacy
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        msg = Html.fromHtml(Constants.appendHrefUrl(resultBean.getMessage()), Html.FROM_HTML_MODE_COMPACT);
                        title = Html.fromHtml(Constants.appendHrefUrl(resultBean.getTitle()), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        msg = Html.fromHtml(resultBean.getMessage());
                        title = Html.fromHtml(resultBean.getTitle());
                    }
                    holder.tvTitle.setText(title);
                    holder.tvContent.setText(msg);

                    // Link interception is set up on both text views before Linkify marks web URLs
                    // in them.
                    holder.tvContent.interceptHyperLink(holder.tvContent);
                    holder.tvTitle.interceptHyperLink(holder.tvTitle);

                    Linkify.addLinks(holder.tvContent, Linkify.WEB_URLS);// 设置正文链接
                    Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);// 设置头部链接

                    // Type label from Constants.getUserMessageType, a full-width colon, then
                    // DateUtil.getCustomStr of the creation time.
                    holder.tvTime.setText(Constants.getUserMessageType(resultBean.getType()) + "：" + DateUtil.getCustomStr(resultBean.getCreateTime()));

                    // Announcements have no sender avatar, so the icon is removed from the layout
                    // on every bind.
                    holder.headIcon.setVisibility(View.GONE);

                    // Replaced on each bind with a listener tied to this holder and bean, so taps
                    // always refer to the message now in the row.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Collapses the body with GONE and shows the normal arrow, or expands
                            // it with VISIBLE and shows the down arrow.
                            if (holder.tvContent.getVisibility() == View.VISIBLE) {
                                holder.tvContent.setVisibility(View.GONE);
                                holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                            } else {
                                holder.tvContent.setVisibility(View.VISIBLE);
                                holder.imgExpand.setImageResource(R.drawable.ic_drop_down);
                            }

                            if (resultBean.getStatus() == 0) { // 未读则更新已读状态
                                setItemMsgStatusRead(holder, resultBean);
                            }
                        }
                    });

                    // Recomputed on every bind from status, so a bean marked 1 by a successful
                    // read keeps its dot hidden when scrolled back in.
                    if (resultBean.getStatus() == 0)
                        holder.imgDot.setVisibility(View.VISIBLE);
                    else
                        holder.imgDot.setVisibility(View.INVISIBLE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Size of the shared list at call time, whatever the last fetch left there.
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Gives each position its own view type, so holders are reused only for the same
            // position and each new position inflates a row.
            return position;
        }

        /**
         * Caches the six views of one row, each found by id once, when the row is inflated.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView headIcon;
            private TextView tvTime;
            private HrefTextView tvTitle;
            private HrefTextView tvContent;
            private ImageView imgDot;
            private ImageView imgExpand;

            ViewHolder(View view) {
                super(view);
                headIcon = view.findViewById(R.id.msg_sender_icon);
                tvTime = view.findViewById(R.id.msg_time);
                tvTitle = view.findViewById(R.id.msg_title);
                tvContent = view.findViewById(R.id.msg_content);
                imgDot = view.findViewById(R.id.item_msg_dot);
                imgExpand = view.findViewById(R.id.item_msg_expand);
            }
        }
    }
}
