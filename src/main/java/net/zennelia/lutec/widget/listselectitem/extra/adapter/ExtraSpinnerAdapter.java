/*
 * Binds a list of key/value items to rows of ListSelectItem views and tracks one selected
 * position. Each row shows its item's key as the title. A tap on a row updates the selected
 * position, redraws every row and passes the position, key and value to the registered listener.
 * setData replaces the list, setSeletedValue moves the selection by value and getSelectedValue
 * reads it back. setData does not reset the position, so afterwards it refers to whatever item now
 * sits at that index.
 */
package net.zennelia.lutec.widget.listselectitem.extra.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Objects;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.ListSelectItem;
import net.zennelia.lutec.widget.listselectitem.extra.data.ItemData;

public class ExtraSpinnerAdapter<T> extends RecyclerView.Adapter<ExtraSpinnerAdapter<T>.ViewHolder> {

    private List<ItemData<T>> dataList;
    /**
     * Index into dataList of the selected row; it starts at 0, so the first row is marked before
     * any selection is made.
     */
    private int seletedPos;
    private OnExtraSpinnerItemListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extraspinner, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemData<T> itemData = dataList.get(position);
        if (itemData != null){
            holder.lsiItem.setTitle(itemData.getKey());
        }

        // Show the selection mark only on the selected row
        if (seletedPos == position){
            holder.lsiItem.setRightImage(1);
        }else {
            holder.lsiItem.setRightImage(0);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the view draws no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<ItemData<T>> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Values are compared with equals, so an equal value matches as well as the one held in the
     * list. The first match wins. If nothing matches, the selection stays as it was.
     */
    public void setSeletedValue(T value){
        if (dataList != null){
            for (int i = 0; i < dataList.size(); i++) {
                ItemData<T> itemData = dataList.get(i);
                if (itemData != null && Objects.equals(itemData.getValue(), value)){
                    seletedPos = i;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public T getSelectedValue(){
        // Guards against a position left past the end after setData with a shorter list: position
        // 4 with a 3-item list returns null. A null entry also gives null.
        if (dataList != null && seletedPos < dataList.size()){
            ItemData<T> itemData = dataList.get(seletedPos);
            if (itemData != null){
                return itemData.getValue();
            }
        }
        return null;
    }

    public void setOnExtraSpinnerItemListener(OnExtraSpinnerItemListener listener){
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ListSelectItem lsiItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lsiItem = itemView.findViewById(R.id.lsi_extra_spinnet);
            lsiItem.setOnClickListener(v->{
                // A tap before the rows are laid out again after a change has no position yet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                seletedPos = getAdapterPosition();
                // Redrawing all rows clears the mark on the previously selected row, whose old
                // position is not kept anywhere else.
                notifyDataSetChanged();
                ItemData<T> itemData = dataList.get(seletedPos);
                if (itemData != null){
                    if (listener != null){
                        listener.onItemClick(seletedPos, itemData.getKey(), itemData.getValue());
                    }
                }
            });
        }
    }


    public interface OnExtraSpinnerItemListener<T>{
        void onItemClick(int position, String key, T value);
    }
}
