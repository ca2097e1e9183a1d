/*
 * Wraps a single serializable file name that starts as an empty string, so getFileName returns ""
 * rather than null until a value is set.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class FileNameData extends MSDataStore implements Serializable {

    public String fileName;

    public FileNameData() {
        this.fileName = "";
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
