// Stand-in for the camera SDK's DevCmdOPSCalendar: "OPSCalendar", which days of a year have
// recordings. Sent as {"Year":y, "Month":m, "FileType":t, "Event":e}; the answer is
// {"Name":"OPSCalendar", "OPSCalendar":{"Days":["yyyy-MM-dd", ...]}}.
package com.lib.funsdk.support.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DevCmdOPSCalendar extends BaseConfig {

    private final List<SameDayPicInfo> mData = new ArrayList<>();
    private String mFileType = "h264";
    private String mEvent = "*";
    private int mYear;
    private int mMonth = 1;
    private boolean mIsRequesting;

    @Override
    public String getConfigName() {
        return "OPSCalendar";
    }

    public boolean isIsRequesting() {
        return mIsRequesting;
    }

    /** Cleared by the SDK when the request ends without an answer. */
    public void setIsRequesting(boolean requesting) {
        mIsRequesting = requesting;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public void setEvent(String event) {
        mEvent = event;
    }

    /** Sets the year asked next and marks the request as in flight. */
    public void updateRequestDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mIsRequesting = true;
    }

    public List<SameDayPicInfo> getData() {
        return mData;
    }

    @Override
    public String getSendMsg() {
        JSONObject request = new JSONObject();
        try {
            request.put("Name", getConfigName());
            JSONObject obj = new JSONObject();
            obj.put("Year", mYear);
            obj.put("Month", mMonth);
            obj.put("FileType", mFileType);
            obj.put("Event", mEvent);
            request.put(getConfigName(), obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    /** Adds the answered days to the list (newest first) and ends the request. */
    @Override
    public boolean onParse(String json) {
        mIsRequesting = false;
        if (!super.onParse(json)) {
            return false;
        }
        JSONArray days = configObj().optJSONArray("Days");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; days != null && i < days.length(); i++) {
            try {
                Date date = format.parse(days.getString(i));
                int pos = 0;
                while (pos < mData.size() && mData.get(pos).getDate().after(date)) {
                    pos++;
                }
                if (pos == mData.size() || !mData.get(pos).getDate().equals(date)) {
                    mData.add(pos, new SameDayPicInfo(date));
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
