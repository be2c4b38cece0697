/*
 * Maps integer keys to lists of KeyFrameBean entries in one public field.
 */
package com.quaveren.edit.homepage;

import com.quaveren.edit.data.KeyFrameBean;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyFrameInfoMap {
    public HashMap<Integer, ArrayList<KeyFrameBean>> info;
}
