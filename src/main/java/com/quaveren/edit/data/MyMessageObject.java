/*
 * Serializable pair of a source path and a type string, so it can be put into an Intent or Bundle.
 */
package com.quaveren.edit.data;

import java.io.Serializable;

public class MyMessageObject implements Serializable {
    public String srcPath;
    public String type;
}
