/*
 * Holds a list of KeyFrameBean entries in a single public field.
 */
package com.quaveren.edit.homepage;

import com.quaveren.edit.data.KeyFrameBean;

import java.util.ArrayList;

public class KeyFrameInfoList {
    public ArrayList<KeyFrameBean> info;
}
