/*
 * Shows a paged list that a subclass fills. On create it wires the swipe-refresh layout, the
 * load-more list view and the empty view, builds the subclass adapter over one shared item list,
 * and requests page 1. Refresh and reload reset the page counter to 1, load-more increments it,
 * and every request goes through onRequestData with the single shared callback. That callback
 * replaces or extends the list, toggles the empty or failed view, and records whether more pages
 * remain.
 */
package com.garvilix.delta.workbench.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.model.IItemList;
import com.garvilix.delta.workbench.net.NetCallback;
import com.garvilix.delta.workbench.view.CFSwipeRefreshLayout;
import com.garvilix.delta.workbench.view.EmptyViewLayout;
import com.garvilix.delta.workbench.view.MoreListView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础列表类
 *
 * 扩展类型可通过重写 {@link IListActivity#onCreateAdapter(Context, List)} 以及 {@link IListActivity#onRequestData(int, NetCallback)} 添加自定义实现
 */
@ContentView(R.layout.activity_item_list)
public abstract class IListActivity<T> extends BaseActivity {
    private CFSwipeRefreshLayout ptrLayout = null;
    private EmptyViewLayout mEmptyView  = null;//空数据或加载失败的view
    private BaseAdapter      mAdapter     = null;
    private List<T>          mItemList   = null;
    /**
     * Pages are 1-based; page 1 means the list is replaced rather than extended.
     */
    private int              mCurPageNo = 1;
    /**
     * Starts true and is only rewritten from hasNext after a successful page; the load-more
     * listener reports it.
     */
    private boolean          mIsFinished = true;

    private NetCallback mCallback = new NetCallback<IItemList<T>>(false) {
        @Override
        public Type getType() {
            // Nests the subclass's item type in IItemList and that in BaseResponse, so results
            // arrive typed with the concrete element.
            return type(BaseResponse.class,  type(IItemList.class, getTClass()));
        }

        @Override
        public void onSuccess(IItemList<T> list) {
            // A refresh or reload drops old rows before adding the first page; later pages only
            // append.
            if(mCurPageNo == 1) {
                mItemList.clear();
            }
            mLogger.debug("on Get result size = " + list.size() + ", next="+(int) list.next);
            if(!list.isEmpty()){
                mItemList.addAll(list.mList);
            }

            // The empty view appears only when page 1 itself is empty; an empty later page keeps
            // the rows already shown.
            if(mCurPageNo == 1 && list.isEmpty()) {
                mEmptyView.showEmptyView(IListActivity.this.getEmptyDataTips());
            }else{
                mEmptyView.hideEmptyView();
            }

            mAdapter.notifyDataSetChanged();
            ptrLayout.refreshComplete();
            mIsFinished = !list.hasNext();
            hideLoading();
        }

        @Override
        public void onError(String errorString, BaseResponse responese) {
            super.onError(errorString,responese);
            ptrLayout.refreshComplete();
            // A failed first page clears the rows and shows the response's error text in the
            // failed view.
            if(mCurPageNo == 1){
                mItemList.clear();;
                mAdapter.notifyDataSetChanged();
                mEmptyView.showLoadFailedView(responese.getError());
            }

            // Undoes the load-more increment so the next attempt asks for the same page: if page 3
            // fails, the counter returns to 2 and the next onLoad requests 3 again.
            if(mCurPageNo > 1) {
                mCurPageNo--;
            }

            hideLoading();
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        ptrLayout    = findViewById(R.id.i_list_ptr);
        mEmptyView   = findViewById(R.id.i_list_empty_view);

        MoreListView listView = findViewById(R.id.i_listview);
        listView.bindSwipeRefreshLayout(ptrLayout);
        listView.addHeaderView(new View(this));
        mItemList = new ArrayList<>();
        // The adapter holds this same list object, which the callback mutates in place before
        // notifyDataSetChanged, so the field must not be reassigned.
        mAdapter = onCreateAdapter(this ,mItemList);
        listView.setAdapter(mAdapter);
        // Pull-to-refresh restarts at page 1 without the loading indicator.
        ptrLayout.setOnRefreshListener(() -> {
            mCurPageNo = 1;
            requestData(false);
        });

        listView.setOnLoadListener(new MoreListView.OnLoadListener() {
            @Override
            public void onLoad() {
                mCurPageNo ++;
                requestData(false);
            }

            @Override
            public boolean isFinished() {
                return mIsFinished;
            }
        });

        // position 0 是 header view，数据项从 1 开始
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if(position > 0 && mItemList != null && !mItemList.isEmpty()) {
                onItemClicked(mItemList.get(position - 1), position - 1);
            }
        });

        // Retrying from the empty or failed view restarts at page 1 and shows the loading
        // indicator.
        mEmptyView.setReloadClickListener(v -> {
            mCurPageNo = 1;
            requestData(true);
        });

        requestData(true);
    }

    private void requestData(boolean showLoading){
        // Both callback paths call hideLoading, so the indicator clears on success or failure.
        if(showLoading) {
            showLoading();
        }
        onRequestData(mCurPageNo, mCallback);
    }

    private Type getTClass() {
        // Reads the type argument of the runtime class's direct generic superclass, so a subclass
        // must extend IListActivity with a concrete type directly for the cast to hold.
        Type superClass = getClass().getGenericSuperclass();
        ParameterizedType type = (ParameterizedType) superClass;
        return (Class <T>) type.getActualTypeArguments()[0];
    }

    /**
     * 获取空数据时的提示
     */
    abstract protected String getEmptyDataTips();

    /**
     * 创建 BaseAdapter ，把 items 和 context 构建到 BaseAdapter 中
     * @param context context
     * @param items 数据集合
     */
    abstract protected  BaseAdapter onCreateAdapter(Context context, final List<T> items);

    /**
     * 点击 Item
     * @param item 被点击的 item
     * @param position item 在列表中的位置
     */
    protected void onItemClicked(T item, int position) {
        // 子类可以重写本方法，以实现对点击事件的个性化处理
    }

    /**
     * 获取指定页的列表数据
     * @param pageNo 页号
     * @param callback 回调
     */
    abstract protected void onRequestData(int pageNo, NetCallback callback);

}
