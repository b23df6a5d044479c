/*
 * Holds one firmware entry as a plain mutable bean that callers fill through its setters and read
 * back through its getters. Each field keeps its Java default (0, false or null) until its setter
 * runs.
 */
package net.zennelia.lutec.widget;

/**
 * One firmware entry of the update server's "versions" list.
 */
public class VersionInfo {
    private int fileLevel;
    private String changeLog;
    private String devID;
    private String fileName;
    /**
     * An int, so a size above Integer.MAX_VALUE bytes (about 2 GiB) cannot be held here.
     */
    private int fileSize;
    private String date;
    /**
     * Stays false unless setLatest(true) is called.
     */
    private boolean latest;
    private String download;

    public void setFileLevel(int fileLevel) {
        this.fileLevel = fileLevel;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
