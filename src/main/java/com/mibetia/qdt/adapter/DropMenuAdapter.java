/*
 * Feeds a com.baiiu.filter drop-down menu: one menu per title, each opening a single-choice list
 * built from the parameter entry at the same index. The constructor precomputes, for each entry,
 * its key and a map from each option's display text back to that option's key. A tap delivers only
 * the text, so the map translates it, and OnFilterSelectedListener receives the menu index, the
 * text, the entry key and the option key. Titles and parameter entries are matched purely by
 * index.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;
import com.baiiu.filter.typeview.SingleListView;
import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;
import com.mibetia.qdt.protocol.bean.PrepareParamsResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropMenuAdapter implements MenuAdapter{

    /**
     * Its length sets the menu count, but getView reads resultBeanList.get(position), so it must
     * not be longer than the parameter list.
     */
    private String[] titles;

    /**
     * Parallel to keyWithLabelList: index i holds the key of parameter entry i, and
     * keyWithLabelList index i holds that entry's text-to-key map.
     */
    private List<String> itemKeyList;
    private List<PrepareParamsResp.ResultBean> resultBeanList = new ArrayList<>();
    private List<Map<String,String>> keyWithLabelList = new ArrayList<>();
    private Context mContext;
    private OnFilterSelectedListener onFilterSelectedListener;

    public DropMenuAdapter(Context context, String[] titles,List<PrepareParamsResp.ResultBean> resultBeanList,OnFilterSelectedListener onFilterSelectedListener) {
        this.mContext = context;
        this.titles = titles;
        this.itemKeyList = new ArrayList<>();
        this.resultBeanList = resultBeanList;
        this.onFilterSelectedListener = onFilterSelectedListener;
        // The list, and each entry's getValue().getList(), are dereferenced without checks and
        // must be non-null. If two options share the same text, the later put wins, so a tap on
        // that text reports the second option's key.
        for(int i = 0;i<this.resultBeanList.size();i++){
            PrepareParamsResp.ResultBean resultBean = this.resultBeanList.get(i);
            this.itemKeyList.add(resultBean.getKey());
            //拿到分类标签集合，以标签文字为键、标签key为值
            Map<String,String> labelKeyMap = new HashMap<>();
            List<PrepareParamsResp.ResultBean.ValueBean.ListBean> listBeanList = resultBean.getValue().getList();
            for(PrepareParamsResp.ResultBean.ValueBean.ListBean listBean:listBeanList){
                labelKeyMap.put(listBean.getValue(),listBean.getKey());
            }
            this.keyWithLabelList.add(labelKeyMap);
        }
    }

    /**
     * 菜单数量
     *
     * @return
     */
    @Override
    public int getMenuCount() {
        return titles.length;
    }

    /**
     * 菜单标题
     *
     * @param position
     * @return
     */
    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    /***
     * 筛选内容， 下拉列表高度是状态动态填入的，所以这边返回需要减去的高度
     *
     * @param position
     * @return
     */
    @Override
    public int getBottomMargin(int position) {
        // The same 140 dp is returned for every menu, whatever the position.
        return UIUtil.dp(mContext, 140);
    }

    @Override
    public View getView(final int position, FrameLayout parentContainer) {
        return createSingleListView(position);
    }

    /**
     * 内容布局SingleListView
     *
     * @param position
     * @return
     */
    private View createSingleListView(final int position) {
        PrepareParamsResp.ResultBean resultBean = resultBeanList.get(position);
        SingleListView<String> singleListView = new SingleListView<String>(mContext)
                .adapter(new SimpleTextAdapter<String>(null, mContext) {
                    @Override
                    public String provideText(String string) {
                        return string;
                    }
                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        int dp15 = UIUtil.dp(mContext, 15);
                        checkedTextView.setPadding(dp15, dp15, 0, dp15);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String item) {
                        //通过value拿到key,然后传
                        String key = keyWithLabelList.size()>position?keyWithLabelList.get(position).get(item) : "";
                        String labelKey = itemKeyList.size()>position?itemKeyList.get(position) : "";
                        if(onFilterSelectedListener!=null){
                            onFilterSelectedListener.onSelectedListener(position,item,labelKey,key);
                        }
                    }
                });
        if(resultBean != null){
            List<String> values = new ArrayList<>();
            List<PrepareParamsResp.ResultBean.ValueBean.ListBean> list = resultBean.getValue().getList();
            for(PrepareParamsResp.ResultBean.ValueBean.ListBean listBean:list){
                values.add(listBean.getValue());
            }
            // Options appear in the same order as the list the constructor used to build the
            // text-to-key map.
            singleListView.setList(values,0);
        }
        return singleListView;
    }
    /**
     * pos is the menu index, selected is the tapped option text, labelKey is the entry key and key
     * is the option key.
     */
    public interface OnFilterSelectedListener {
        void onSelectedListener(int pos,String selected,String labelKey,String key);
    }
}
