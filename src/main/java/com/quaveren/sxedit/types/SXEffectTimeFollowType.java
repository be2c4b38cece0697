/*
 * Points an effect's timing can follow; there are no explicit codes, so ordinals identify them.
 */
package com.quaveren.sxedit.types;

public enum SXEffectTimeFollowType {
    FOLLOW_START,
    FOLLOW_DISPLAY_TIME,
    FOLLOW_END,
    FOLLOW_WHOLE_PROCESS
}
