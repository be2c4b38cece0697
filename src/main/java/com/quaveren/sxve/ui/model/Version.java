/*
 * Parses a dotted version string into major, minor and revision numbers plus an optional build
 * tag, and orders versions by the three numbers.
 */
package com.quaveren.sxve.ui.model;

public class Version implements Comparable<Version> {

    private String mBuildType;
    private int mMajorVersion;
    private int mMinorVersion;
    private int mRevisionVersion;

    /**
     * Splits on '.' one field at a time, so "1.2.3.beta" gives 1, 2, 3 and "beta". Fields after
     * the fourth are ignored, missing fields stay 0 or null, and a non-numeric value in the first
     * three fields makes parseInt throw NumberFormatException.
     */
    public Version(String version) {
        boolean end = false;
        int start = 0;
        int field = 0;

        while (!end) {
            int endIndex = version.indexOf('.', start);
            // With no further dot this is the last field, and the loop stops after it.
            end = endIndex < 0;

            String s = version.substring(start, end ? version.length() : endIndex);
            switch (field) {
            case 0:
                mMajorVersion = Integer.parseInt(s);
                break;
            case 1:
                mMinorVersion = Integer.parseInt(s);
                break;
            case 2:
                mRevisionVersion = Integer.parseInt(s);
                break;
            case 3:
                mBuildType = s;
                break;
            }

            start = endIndex + 1;
            field++;
        }
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public int getRevisionVersion() {
        return mRevisionVersion;
    }

    public String getBuildType() {
        return mBuildType;
    }

    /**
     * Compares major, then minor, then revision; the build type plays no part, so "1.2" equals
     * "1.2.0.beta".
     */
    @Override
    public int compareTo(Version another) {
        if (mMajorVersion < another.mMajorVersion) {
            return -1;
        } else if (mMajorVersion > another.mMajorVersion) {
            return 1;
        } else if (mMinorVersion < another.mMinorVersion){
            return -1;
        } else if (mMinorVersion > another.mMinorVersion) {
            return 1;
        } else if (mRevisionVersion < another.mRevisionVersion) {
            return -1;
        } else if (mRevisionVersion > another.mRevisionVersion) {
            return 1;
        } else {
            return 0;
        }
    }
}
