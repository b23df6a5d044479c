/*
 * Lists the recorded video files of one device. Each row shows the date, time of day, file size, a
 * thumbnail, and either a select icon or a download progress ring. getView both reads and writes
 * each H264_DVR_FILE_DATA: a tap on the select icon flips isChecked, and a downloaded file found
 * on disk sets downloadType to 3 and clears the check. Because the row state comes from
 * downloadType, callers change it and currentPos and then rebind. updateSingleRow and
 * isHalfVisible rebind a single row by passing its on-screen child to getView.
 */
package net.zennelia.lutec.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.CountDownProgress;

public class RecordDownloadListAdapter extends BaseAdapter {
    private List<H264_DVR_FILE_DATA> mData;
    /**
     * Device serial used to build the thumbnail path, and, with an "n-" prefix, the path of the
     * downloaded file.
     */
    private String mDevSn;

    public RecordDownloadListAdapter(String mDevSn,List<H264_DVR_FILE_DATA> datas) {
        this.mDevSn = mDevSn;
        this.mData = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getItemId would throw on it.
        return mData == null ? 0 :mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mData.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // once per inflated row.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_file, viewGroup, false);
            viewHolder.mIvLogo = (ImageView) view.findViewById(R.id.iv_logo);
            viewHolder.mTvYear = (TextView) view.findViewById(R.id.tv_year);
            viewHolder.mTvDay = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.mTvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
            viewHolder.mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
            viewHolder.mProgress = (CountDownProgress) view.findViewById(R.id.countDownProgress);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final H264_DVR_FILE_DATA data = mData.get(i);
        // The listener is set again on every bind so that it toggles this position's item, not the
        // item a recycled row last showed.
        viewHolder.mIvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows marked as downloaded ignore taps. Otherwise the flip is followed by a full
                // rebind, so the icon's selected state follows isChecked.
                if(data.downloadType != 3){
                    data.isChecked = !data.isChecked;
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.mTvYear.setText(data.getFormatYear());
        viewHolder.mTvDay.setText(data.getStartTimeOfDay());
        viewHolder.mTvFileSize.setText(MyUtils.getFileSize(data.st_1_size));
        viewHolder.mIvSelect.setSelected(data.isChecked);
        //加载缩略图
        String downloadFileTempPicName = MyUtils.getDownloadFileTempPicName(mDevSn,data);
        // A positive result counts as the file being present. The thumbnail is then scaled to 128
        // by 80 sp, converted to pixels, and center-cropped.
        if(MyUtils.isFileExists(downloadFileTempPicName) >0){
            Picasso.with(viewGroup.getContext()).load(new File(downloadFileTempPicName))
                    .placeholder(R.drawable.default_thumb_logo)
                    .resize(MyUtils.sp2px(viewGroup.getContext(),128),MyUtils.sp2px(viewGroup.getContext(),80))
                    .centerCrop()
                    .into(viewHolder.mIvLogo);
        }else{
            // Loading the default image also replaces any thumbnail that a recycled row still
            // shows.
            Picasso.with(viewGroup.getContext())
                    .load(R.drawable.default_thumb_logo)
                    .into(viewHolder.mIvLogo);
        }
        //已下载的文件显示
        String downloadFileNameByData = MyUtils.getDownloadFileNameByData("n-"+mDevSn, data);
        long fileExists = MyUtils.isFileExists(downloadFileNameByData);
        if(fileExists > 0){
            //标记为已下载
            Log.e("lmy","adapter  fileName:"+downloadFileNameByData);
            // This writes into the item itself, so the downloaded mark stays after the row scrolls
            // away.
            data.downloadType =3;
        }

        // 0 shows the select icon, 3 the completed icon, 1 and 2 the ring at currentPos, -1 the
        // ring at zero, and any other value the select icon.
        switch (data.downloadType){
            case 0:
                viewHolder.mProgress.setProgress(0);
                viewHolder.mProgress.setVisibility(View.GONE);
                viewHolder.mIvSelect.setVisibility(View.VISIBLE);
                viewHolder.mIvSelect.setImageResource(R.drawable.selector_item_record);
                break;
            case 3:
                viewHolder.mProgress.setProgress(100);
                viewHolder.mProgress.setVisibility(View.GONE);
                viewHolder.mIvSelect.setImageResource(R.drawable.download_complete);
                viewHolder.mIvSelect.setVisibility(View.VISIBLE);
                //下载完成的去除选中状态
                data.isChecked = false;
                break;
            case 1:
            case 2:
                // Clamps the shown progress at 100, so a currentPos of 130 draws a full ring.
                int currentPos = data.currentPos > 100 ? 100 : (int)data.currentPos;
                viewHolder.mProgress.setProgress(currentPos);
                viewHolder.mProgress.setVisibility(View.VISIBLE);
                viewHolder.mIvSelect.setVisibility(View.GONE);
                break;
            case -1:
                viewHolder.mProgress.setProgress(0);
                viewHolder.mProgress.setVisibility(View.VISIBLE);
                viewHolder.mIvSelect.setVisibility(View.GONE);
                break;
            default:
                viewHolder.mProgress.setVisibility(View.GONE);
                viewHolder.mIvSelect.setVisibility(View.VISIBLE);
                viewHolder.mIvSelect.setImageResource(R.drawable.selector_item_record);
                viewHolder.mProgress.setProgress(0);
                //文件没下载
                if(fileExists <=0){
                    viewHolder.mIvSelect.setEnabled(true);
                }
                break;
        }

        return view;
    }


    /**
     * Rebinds one row in place instead of notifying the whole list. The child index counts from
     * the first visible row.
     */
    public void updateSingleRow(ListView listView, int position) {
        if (listView != null) {
            /* 第一个可见的位置 */
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            /* 最后一个可见的位置 */
            int lastVisiblePosition = listView.getLastVisiblePosition();
            /*在看见范围内才更新，不可见的滑动后自动会调用getView方法更新*/
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                /* 获取指定位置的View对象*/
                View view = listView.getChildAt(position - firstVisiblePosition);
                // Passing the on-screen child makes getView reuse that row's holder and rewrite it
                // in place. For example, with the first visible row at 10, position 12 is child 2.
                getView(position, view, listView);
            }
        }
    }

    public boolean isHalfVisible(ListView listView, int position) {
        boolean result = false;
        if (listView != null) {
            // With a height of 200, a top of -40 gives 160 > 150 and returns true, while a top of
            // -60 gives 140 and returns false.
            View view = getView(position, listView.getChildAt(position - listView.getFirstVisiblePosition()), listView);
            // True while less than a quarter of the view lies above the top edge.
            if (view.getTop() + view.getHeight() > view.getHeight() * 3.0f / 4.0f) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Holds one row's views so getView can refill a recycled row without searching it again.
     */
    public class ViewHolder {
        ImageView mIvLogo;
        ImageView mIvSelect;
        TextView mTvYear;
        TextView mTvDay;
        TextView mTvFileSize;
        CountDownProgress mProgress;
    }
}
