// Stand-in for the camera SDK's FunDevRecordFile: one recording found by a search by time,
// its start and end in seconds after the searched day's midnight.
package com.lib.funsdk.support.models;

public class FunDevRecordFile {
    public int recStartTime;
    public int recEndTime;
}
