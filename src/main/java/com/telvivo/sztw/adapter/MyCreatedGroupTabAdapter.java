/*
 * Shows the tab names held by the MyCreatedGroupTabLab singleton as radio buttons, with one tab
 * checked at a time. The checked position is kept in the adapter, so recycled rows are rebound
 * with the right state. The adapter also tracks the RecyclerViews it is attached to, so a newly
 * checked tab can uncheck the other on-screen tabs directly.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.MyCreatedGroupTabLab;

import java.util.ArrayList;
import java.util.List;

public class MyCreatedGroupTabAdapter extends RecyclerView.Adapter {
    private static final String TAG = "MyCreatedGroupTabAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RecyclerView> mRecyclerViews;
    private MyCreatedGroupTabLab mMyCreatedGroupTabLab;
    // Adapter position of the checked tab, -1 while none is checked.
    private int mCheckedPosition = -1;

    public MyCreatedGroupTabAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mRecyclerViews = new ArrayList<>();
        mMyCreatedGroupTabLab = MyCreatedGroupTabLab.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupTabViewHolder(mLayoutInflater.inflate(R.layout.item_group_tab, parent, false));
    }

    /**
     * The name at position i comes from getGroupNames()[i], so the names array must hold at least
     * getGroupTabSize() entries.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupTabViewHolder)holder).bind(mMyCreatedGroupTabLab.getGroupNames()[position], position == mCheckedPosition);
    }

    @Override
    public int getItemCount() {
        return mMyCreatedGroupTabLab.getGroupTabSize();
    }

    public ItemDecoration getItemDecoration() {
        return new ItemDecoration();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerViews.remove(recyclerView);
    }

    /**
     * Attaching and detaching keep mRecyclerViews in step with the lists showing this adapter;
     * setCheckedStateForView reads the first of them.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerViews.add(recyclerView);
    }

    public class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        }
    }

    private class GroupTabViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        RadioButton tab;

        public GroupTabViewHolder(View itemView) {
            super(itemView);

            tab = (RadioButton) itemView.findViewById(R.id.tab);
            tab.setOnClickListener(this);
            tab.setOnCheckedChangeListener(this);
        }

        public void bind(String tabName, boolean checked) {
            tab.setText(tabName);
            // The listener is set in the constructor, so this setChecked fires onCheckedChanged
            // whenever it changes the state.
            tab.setChecked(checked);
        }

        private void setCheckedStateForView(int checkedPosition) {
            // The loop runs up to the item count but reads attached children; ViewGroup.getChildAt
            // returns null past the last child, and those nulls are skipped.
            int count = getItemCount();

            for (int i = 0; i < count; i++) {
                // At least one RecyclerView must be attached, or get(0) throws.
                RecyclerView recyclerView = mRecyclerViews.get(0); // 一次只有一个RecyclerView与Adapter绑定
                RadioButton tab = (RadioButton) recyclerView.getChildAt(i); // GroupList的孩子是GroupTab（RadioButton）

                // Children are in layout order, so the child's adapter position is compared.
                if (tab != null && recyclerView.getChildAdapterPosition(tab) != checkedPosition) {
                    // Unchecking another tab re-enters onCheckedChanged with false, which leaves
                    // mCheckedPosition unchanged.
                    if (tab != null && tab.isChecked()) {
                        tab.setChecked(false);
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The position is recorded before the other tabs are unchecked, so any later
                // rebind shows only this tab as checked.
                mCheckedPosition = getAdapterPosition();
                setCheckedStateForView(getAdapterPosition());
            }

            Toast.makeText(mContext, "onCheckedChanged--->" + isChecked, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(mContext, "onClick", Toast.LENGTH_SHORT).show();
        }
    }
}
