// Stand-in for the camera SDK's SameDayPicInfo: one day that has recordings.
package com.lib.funsdk.support.config;

import java.util.Date;

public class SameDayPicInfo {

    private final Date mDate;

    public SameDayPicInfo(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }
}
