/*
 * A view that lists key/value choices in a vertical RecyclerView and exposes the chosen value. The
 * constructors inflate the layout and set the layout manager. initData builds the item list and
 * creates the adapter on its first call. Until then, setValue does nothing and getSelectedValue
 * returns null, and afterwards both delegate to the adapter. Taps reach the listener set on this
 * view through the adapter's callback.
 */
package net.zennelia.lutec.widget.listselectitem.extra.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.listselectitem.extra.adapter.ExtraSpinnerAdapter;
import net.zennelia.lutec.widget.listselectitem.extra.data.ItemData;

public class ExtraSpinner<T> extends RelativeLayout {

    private RecyclerView recyclerView;
    private ExtraSpinnerAdapter<T> adapter;
    private ExtraSpinnerAdapter.OnExtraSpinnerItemListener listener;

    public ExtraSpinner(Context context) {
        this(context, null);
    }

    public ExtraSpinner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtraSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_extraspinner, this, true);
        recyclerView = view.findViewById(R.id.rv_extraspinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Pairs keys[i] with values[i] by index; arrays of unequal length are rejected before anything
     * changes, so 3 keys with 2 values throw.
     */
    public void initData(@NonNull String[] keys, @NonNull T[] values){
        if (keys.length != values.length){
            throw new RuntimeException("initData error: the length of keys is not same as the length of values");
        }

        List<ItemData<T>> dataList = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            dataList.add(new ItemData<>(keys[i], values[i]));
        }

        if (adapter == null){
            adapter = new ExtraSpinnerAdapter<>();
            // The callback reads the listener field at tap time, so a listener set after initData
            // still receives clicks.
            adapter.setOnExtraSpinnerItemListener((position, key, value) -> {
                if (listener != null){
                    listener.onItemClick(position, key, value);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        // Later calls reuse the same adapter and only replace its data, leaving the selected
        // position unchanged.
        adapter.setData(dataList);
    }

    public void setValue(T value){
        if (adapter != null){
            adapter.setSeletedValue(value);
        }
    }

    public void setOnExtraSpinnerItemListener(ExtraSpinnerAdapter.OnExtraSpinnerItemListener listener){
        this.listener = listener;
    }

    public T getSelectedValue(){
        if (adapter != null){
            return adapter.getSelectedValue();
        }
        return null;
    }
}
