/*
 * Shows every message for the user id stored in the inherited prefs as an expandable list, and
 * marks messages read when they are tapped. Each time the page becomes visible, getMessageList
 * queues one GET for up to 100 messages. Its response refills resultBeans in place, and MyAdapter
 * holds that same list, so notifyDataSetChanged redraws the new rows. MyAdapter renders the title
 * and body as HTML with links, and shows the type with the time. For rows other than type 1, a tap
 * toggles the body. The first tap on an unread row calls setItemMsgStatusRead, which on success
 * hides the dot and stores status 1 in the message.
 */
package com.mibetia.qdt.fragment.message;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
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
 * 全部消息
 */
public class MsgAllFragment extends BaseTitleFragment {

    private EmptyRecyclerView recyclerView;
    /**
     * Built in onViewCreated; the success listener in getMessageList calls notifyDataSetChanged on
     * it after each refill.
     */
    private MyAdapter adapter;
    /**
     * This same instance is passed to MyAdapter, so it must only be changed in place with clear
     * and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<MessageListResp.ResultBean.UserMessagesBean> resultBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_ attributes of the layout's root element are
        // not applied against the container.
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
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets 10 px above and 10 px below, so two neighbouring rows sit 10 + 10
                // = 20 px apart.
                outRect.set(0, 10, 0, 10); //4个参数按顺序分别是左上右下

            }
        });
        // The adapter receives resultBeans itself, not a copy, which is how later responses reach
        // the list.
        adapter = new MyAdapter(getContext(), resultBeans);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.rv_msg_empty));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is reloaded each time the page becomes visible again; hiding it starts no
        // request.
        if (isVisibleToUser) {
            getMessageList();
        }
    }

    private void getMessageList() {
        // Only page 1 with size 100 is requested and no type parameter is sent, so at most 100
        // messages of any type are shown and nothing loads further pages.
        String url = prefs.getServerUrl()
                + "/moocapi/userMessage/user/"
                + prefs.getUserId() + "?access_token=" + prefs.getAccessToken()
                + "&page=" + 1
                + "&size=" + 100;
        // The dialog is shown before the request is queued, and both the success and the error
        // listener dismiss it.
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<>(Request.Method.GET, url, MessageListResp.class, new Response.Listener<MessageListResp>() {
            @Override
            public void onResponse(MessageListResp resp) {
                try {
                    DialogUtils.dismissProgressDialog();
                    // Code 0 means success; any other code leaves the current rows as they are and
                    // only toasts the server message when it is not empty.
                    if (resp.getCode() == 0) {
                        // The list is replaced by what comes back; an empty result empties it.
                        if (resp.getResult().getUserMessages().size() > 0) {
                            resultBeans.clear();
                            resultBeans.addAll(resp.getResult().getUserMessages());
                            adapter.notifyDataSetChanged();
                        } else {
                            resultBeans.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        toast(resp.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error only the dialog is closed; the rows already shown
                // are kept.
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    /**
     * Sends the read request for one message id, capturing the tapped holder and message so the
     * response can update both directly without a full refresh.
     */
    private void setItemMsgStatusRead(final MyAdapter.ViewHolder holder, final MessageListResp.ResultBean.UserMessagesBean messagesBean) {
        String url = prefs.getServerUrl()
                + "/moocapi/userMessage/read/message/"
                + messagesBean.getId() + "?access_token=" + prefs.getAccessToken();
        queue.add(new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class, new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp resp) {
                try {
                    DialogUtils.dismissProgressDialog();
                    if (resp.getCode() == 0) {
                        // Both code 0 and a true result are needed; a false result leaves the dot
                        // visible and status at 0.
                        if (resp.isResult()) {
                            holder.imgDot.setVisibility(View.INVISIBLE);
                            // Setting status to 1 makes later taps skip the request, and makes a
                            // rebind keep the dot hidden, since onBindViewHolder shows it only for
                            // status 0.
                            messagesBean.setStatus(1);
                        }
                    } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        toast(resp.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing, so status stays 0 and the next tap sends it again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    @Override
    public CharSequence getTitle() {
        // Tab title shown by the base fragment.
        return "全部消息";
    }

    /**
     * Shows the fragment's shared list. Every data change goes through resultBeans followed by
     * notifyDataSetChanged.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Used only as the Glide context for loading avatars.
         */
        private Context context;
        /**
         * The fragment's resultBeans; positions passed to onBindViewHolder and getItemCount index
         * into it directly.
         */
        private List<MessageListResp.ResultBean.UserMessagesBean> data;

        public MyAdapter(Context context, List<MessageListResp.ResultBean.UserMessagesBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's root layout_ attributes are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_msg, null, false);
            return new ViewHolder(view);
        }

        /**
         * 持有item子控件的引用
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

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            try {
                // A null entry leaves the holder showing whatever it was last bound to.
                final MessageListResp.ResultBean.UserMessagesBean resultBean = data.get(position);
                if (resultBean != null) {
                    Spanned msgSpan;
                    Spanned titleSpan;
                    // From API 24 on, text first goes through Constants.appendHrefUrl and is
                    // parsed in compact mode; older devices parse the raw title and message
                    // without that step.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        msgSpan = Html.fromHtml(Constants.appendHrefUrl(resultBean.getMessage()), Html.FROM_HTML_MODE_COMPACT);
                        titleSpan = Html.fromHtml(Constants.appendHrefUrl(resultBean.getTitle()), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        msgSpan = Html.fromHtml(resultBean.getMessage());
                        titleSpan = Html.fromHtml(resultBean.getTitle());
                    }
                    holder.tvTitle.setText(titleSpan);
                    holder.tvContent.setText(msgSpan);

                    //设置点击监听
                    holder.tvContent.interceptHyperLink(holder.tvContent);
                    holder.tvTitle.interceptHyperLink(holder.tvTitle);

                    //设置点击事件使能
                    Linkify.addLinks(holder.tvContent, Linkify.WEB_URLS);
                    // Linkify scans the already-set text for plain web URLs and makes them
                    // clickable as well.
                    Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);

                    // The label is the type name from Constants, a full-width colon, then the
                    // creation time formatted by DateUtil.
                    holder.tvTime.setText(Constants.getUserMessageType(resultBean.getType()) + "：" + DateUtil.getCustomStr(resultBean.getCreateTime()));
                    // Type 1 rows hide the avatar and get no click listener and no dot update, so
                    // they cannot be expanded or marked read from here. A refresh can bind a
                    // holder to a message of another type, so both branches set what they show.
                    if (resultBean.getType() == 1) {
                        holder.headIcon.setVisibility(View.GONE);
                        holder.itemView.setOnClickListener(null);
                        holder.tvContent.setVisibility(View.GONE);
                        holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                    } else {
                        // Rows of any type other than 1 show the avatar, respond to taps and show
                        // the unread dot.
                        holder.headIcon.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(resultBean.getSenderHeadIcon())) {
                            Glide.with(context).load(resultBean.getSenderHeadIcon()).into(holder.headIcon);
                        } else {
                            // The pending Glide load is cleared first so an earlier request for
                            // this holder cannot overwrite the default head after it is set.
                            Glide.with(context).clear(holder.headIcon);
                            holder.headIcon.setImageResource(R.drawable.ic_head);
                        }
                        // A new listener is set on each bind so it captures the message currently
                        // at this position, not the one the holder showed before.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (holder.tvContent.getVisibility() == View.VISIBLE) {
                                    holder.tvContent.setVisibility(View.GONE);
                                    holder.imgExpand.setImageResource(R.drawable.ic_drop_normal);
                                } else {
                                    holder.tvContent.setVisibility(View.VISIBLE);
                                    holder.imgExpand.setImageResource(R.drawable.ic_drop_down);
                                }
                                // Status is read at tap time, so once a read request has succeeded
                                // and set status 1, later taps send nothing.
                                if (resultBean.getStatus() == 0) {
                                    setItemMsgStatusRead(holder, resultBean);
                                }
                            }
                        });
                        // The dot is set on every bind in both states, because a reused holder may
                        // still show the previous message's dot.
                        if (resultBean.getStatus() == 0) {
                            //未读消息
                            holder.imgDot.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so after clear and notifyDataSetChanged the list
            // reports 0 rows.
            return data.size();
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only rebound at
         * the position it was created for. A refresh can still put a message of another type at
         * that position, so onBindViewHolder sets the avatar, the body and the click listener by
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

}
