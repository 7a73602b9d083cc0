/*
 * Builds an AlertDialog from the dialog_lessons_share layout, showing the resource's title above
 * two check boxes and the layout's own cancel and OK buttons. The buttons only forward to the
 * listener set later: cancel passes this dialog, and OK also passes the live check boxes, whose
 * state the listener reads at click time and closes the dialog itself.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;

/**
 * Asks where to share a lesson resource: to the school's resources, to the public ones, or both.
 * The listener reads the two check boxes.
 */
public class ChooseLessonsShareDialog extends AlertDialog {
    /**
     * Null until setOnDialogClickListener is called; clicks before that do nothing.
     */
    private OnDialogClickListener listener;

    public ChooseLessonsShareDialog(Context context, PrepareLessonsListResp.ResultBean.ListBean listBean) {
        super(context);
        // The dialog's own context, available from super(context), is used for the inflation.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lessons_share, null);
        setView(view);
        setTitle("分享");

        TextView tvTitle = view.findViewById(R.id.ls_title);
        final CheckBox cbGroup = view.findViewById(R.id.ls_share_group);
        final CheckBox cbPublic = view.findViewById(R.id.ls_share_public);
        Button btnCancel = view.findViewById(R.id.ls_cancel);
        Button btnOk = view.findViewById(R.id.ls_ok);
        // listBean must not be null; only its title is read.
        tvTitle.setText(listBean.getTitle());

        // Neither button dismisses the dialog; the listener decides.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel(ChooseLessonsShareDialog.this);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check boxes go out as views, not booleans, so the listener sees whatever the
                // user ticked at the moment of the click.
                if (listener != null)
                    listener.onOk(ChooseLessonsShareDialog.this, cbGroup, cbPublic);
            }
        });
    }

    public interface OnDialogClickListener {
        void onCancel(AlertDialog dialog);

        /**
         * cbGroup is 分享到校本资源, cbPublic 分享到公共资源.
         */
        void onOk(AlertDialog dialog, CheckBox cbGroup, CheckBox cbPublic);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}
