/*
 * Immutable pair of an integer type code and a content string. toString prints both, and a null
 * content prints as "null" because string concatenation renders null that way.
 */
package com.obnovo.app;

public final class RemindInfo {

    final int  mInfoType;
    final String  mInfoContent;

    public RemindInfo(
            int  infoType,
            String  infoContent) {
        this.mInfoType = infoType;
        this.mInfoContent = infoContent;
    }

    public int  getInfoType() {
        return mInfoType;
    }

    public String  getInfoContent() {
        return mInfoContent;
    }

    @Override
    public String toString() {
        return "RemindInfo{" +
                "mInfoType=" + mInfoType +
                "," + "mInfoContent=" + mInfoContent +
                "}";
    }

}
