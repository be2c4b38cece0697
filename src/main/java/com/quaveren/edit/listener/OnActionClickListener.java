/*
 * Callback for a click on an ActionItem, passing the clicked item.
 */
package com.quaveren.edit.listener;

import com.quaveren.edit.data.ActionItem;

public interface OnActionClickListener {
    void onActionClick(ActionItem actionItem);
}
