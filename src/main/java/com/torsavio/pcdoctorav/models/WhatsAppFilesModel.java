/*
 * Holds one file for display: its name, size, icon and whether it is selected. The fields are
 * public and also have getters and setters, so either route changes the same state.
 */
package com.torsavio.pcdoctorav.models;

import android.graphics.drawable.Drawable;

public class WhatsAppFilesModel {

    /**
     * Starts false. No constructor sets it, so only setmSelected or direct access changes it.
     */
    public boolean mSelected;
    public String mFileName;
    public long mFileSize;
    public Drawable mIcon;

    public WhatsAppFilesModel(String mFileName, long mFileSize, Drawable mIcon) {
        this.mFileName = mFileName;
        this.mFileSize = mFileSize;
        this.mIcon = mIcon;
    }

    /**
     * Leaves the name and icon null and the size 0 until the setters fill them.
     */
    public WhatsAppFilesModel() {

    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public Drawable getmIcon() {
        return mIcon;
    }

    public void setmIcon(Drawable mIcon) {
        this.mIcon = mIcon;
    }
}
