/*
 * A newer app version offered by the warehouse server: the update text shown in the dialog, the
 * path sent back to download the apk, the apk's size in bytes as text (for the progress) and its
 * file name (the part after the last "/" names the saved file).
 */
package com.example.sc.ui.bean;

public class VersionInfo {
    private String msg;//更新内容
    private String path;//下载路径
    private String fileSize;//文件大小
    private String fileName;//文件名称

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
