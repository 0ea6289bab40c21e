package com.fenlenia.lsplat.work.mode;

/**
 * A capture file: {@code path} is the folder, {@code fileName} the file in it.
 */
public class ImageInfo {
    private final String path;
    private final String fileName;
    /** 0 photo, 1 record. */
    private final int playMode;

    public ImageInfo(String path, String fileName, int playMode) {
        this.path = path;
        this.fileName = fileName;
        this.playMode = playMode;
    }

    public String getPath() { return path; }
    public String getFileName() { return fileName; }
    public int getPlayMode() { return playMode; }
}
