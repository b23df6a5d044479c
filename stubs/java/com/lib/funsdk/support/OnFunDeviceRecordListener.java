// Stand-in for the camera SDK's OnFunDeviceRecordListener: results of a record search by time.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevRecordFile;

import java.util.List;

public interface OnFunDeviceRecordListener {
    void onRequestRecordListSuccess(List<FunDevRecordFile> recordList);

    void onRequestRecordListFailed(Integer errCode);
}
