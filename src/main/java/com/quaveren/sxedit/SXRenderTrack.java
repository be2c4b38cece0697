/*
 * Exposes the rendering side of an editing-engine track: position, scale, rotation, opacity,
 * flips, a transform matrix, fit-to-composite, five effect lists (filters, animations, generic
 * effects, track animations and video effects), a transition, and per-property keyframes. Each
 * public method forwards to a static native function with the same leading triple: the native
 * manager handle, the numeric value of the owner type and the track ID from SXTrack. The Java
 * object therefore keeps no rendering state of its own. Most methods first check the manager
 * handle and return a fixed fallback (null, false, 0, or 1.0 for opacity) when none is attached.
 * Native effect handles are wrapped in new Java effect objects bound to the same manager and
 * track, and a zero handle becomes null.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXAnimationDelegate;
import com.quaveren.sxedit.delegate.SXFilterDelegate;
import com.quaveren.sxedit.delegate.SXGenericEffectDelegate;
import com.quaveren.sxedit.delegate.SXTrackAnimationDelegate;
import com.quaveren.sxedit.delegate.SXVideoEffectDelegate;
import com.quaveren.sxedit.types.SXGenericEffectType;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SXTrack的子类——对可以调整其呈现方式的Track定义了一系列的操作
 * getTransform setTransform
 *
 */
public class SXRenderTrack extends SXTrack implements SXFilterDelegate, SXAnimationDelegate,
        SXGenericEffectDelegate, SXTrackAnimationDelegate, SXVideoEffectDelegate {
    /**
     * Creation is limited to this package. The three arguments go to SXTrack, and every method
     * below reads them back as mNativeManager, mTrackID and mOwnType to address the native track.
     */
    SXRenderTrack(long nativeManager, long trackID, SXTrackOwnerType ownType) {
        super(nativeManager, trackID, ownType);
    }

    /**
     * 返回属于当前Track的position，具体是什么含义视Track类型而定。  记录 x y
     *
     * @return position
     */
    public float[] getPosition() {
        // A manager handle of zero or below counts as detached, so the getter returns null without
        // touching native code and callers must null-check.
        if (mNativeManager > 0) {
            // The array comes straight from native code. Its length and meaning are decided there
            // according to the track type.
            return nPosition(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * 设置position信息，具体是什么含义视Track类型而定。
     *
     * @param position 要设置的Position信息
     */
    public void setPosition(float[] position) {
        // When detached the call is silently dropped; nothing is stored on the Java side to replay
        // later.
        if (mNativeManager > 0) {
            nSetPosition(mNativeManager, mOwnType.value, mTrackID, position);
        }
    }

    public void setOpacity(float opacity) {
        if (mNativeManager > 0) {
            nSetOpacity(mNativeManager, mOwnType.value, mTrackID, opacity);
        }
    }

    public float getOpacity() {
        if (mNativeManager > 0) {
            return nOpacity(mNativeManager, mOwnType.value, mTrackID);
        }
        // The detached fallback is 1.0 rather than 0, so a track with no engine reads as fully
        // opaque instead of invisible.
        return 1.0f;
    }

    public void setRotation(float rotation) {
        if (mNativeManager > 0) {
            nSetRotation(mNativeManager, mOwnType.value, mTrackID, rotation);
        }
    }

    public float getRotation() {
        if (mNativeManager > 0) {
            return nRotation(mNativeManager, mOwnType.value, mTrackID);
        }
        // The detached fallback is a rotation of 0, the same value an unrotated track would
        // report.
        return 0;
    }

    /**
     * Both factors are sent in a single native call. getScale returns them together as an array
     * rather than as two separate values.
     */
    public void setScale(float sx, float sy) {
        if (mNativeManager > 0) {
            nSetScale(mNativeManager, mOwnType.value, mTrackID, sx, sy);
        }
    }

    public float[] getScale() {
        if (mNativeManager > 0) {
            return nScale(mNativeManager, mOwnType.value, mTrackID);
        }
        // Unlike getOpacity and getRotation, this returns null when detached, so callers cannot
        // read element 0 without a check.
        return null;
    }

    public float[] getTransform() {
        if (mNativeManager > 0) {
            // The matrix layout and length are defined by native code; this method only relays the
            // array.
            return nTransform(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    public void setTransform(float[] matrix) {
        if (mNativeManager > 0) {
            // The array is forwarded with no length or null check on the Java side.
            nSetTransform(mNativeManager, mOwnType.value, mTrackID, matrix);
        }
    }

    /**
     * 将资源以合适的大小填满VideoComposite
     */
    public void fitToComposite(boolean outTrack, int mode) {
        if (mNativeManager > 0) {
            // outTrack and mode are passed through unchanged, and their interpretation happens
            // entirely in native code.
            nFitToComposite(mNativeManager, mOwnType.value, mTrackID, outTrack, mode);
        }
    }

    public void setVerticalFlip(boolean verticalFlip) {
        // The vertical and horizontal flips are separate native flags, so setting one leaves the
        // other as it was.
        if (mNativeManager > 0) {
            nSetVerticalFlip(mNativeManager, mOwnType.value, mTrackID, verticalFlip);
        }
    }

    public boolean isVerticalFlip() {
        if (mNativeManager > 0) {
            return nVerticalFlip(mNativeManager, mOwnType.value, mTrackID);
        }
        // A detached track reports no vertical flip.
        return false;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        if (mNativeManager > 0) {
            nSetHorizontalFlip(mNativeManager, mOwnType.value, mTrackID, horizontalFlip);
        }
    }

    public boolean isHorizontalFlip() {
        if (mNativeManager > 0) {
            return nHorizontalFlip(mNativeManager, mOwnType.value, mTrackID);
        }
        // A detached track reports no horizontal flip.
        return false;
    }

    @Override
    public SXFilterEffect addFilter(String packageName, double duration, int index) {
        // Returns null early when no manager is set. The call below also yields null when native
        // code returns a zero handle, so null covers both cases.
        if (mNativeManager == 0) {
            return null;
        }
        long effect = nAddFilter(mNativeManager, mOwnType.value, mTrackID, packageName, duration, index);
        if (effect == 0) {
            return null;
        }
        // A fresh wrapper is built on each call, so repeated lookups of one native filter give
        // distinct Java objects that share one handle.
        return new SXFilterEffect(effect, mNativeManager, mTrackID);
    }

    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // The source effect's native handle is read directly, so effect must not be null. The copy
        // is inserted at index on this track and wrapped as a new filter.
        long resultEffect = nAddFilterByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (resultEffect == 0) {
            return null;
        }
        return new SXFilterEffect(resultEffect, mNativeManager, mTrackID);
    }

    @Override
    public boolean removeFilter(String name) {
        // Names rejected by TextUtils.isEmpty return false without a native call, which is the
        // same answer as a failed removal.
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            return nRemoveFilter(mNativeManager, mOwnType.value, mTrackID, name);
        }
        return false;
    }

    @Override
    public SXFilterEffect getFilter(String name) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            // A zero handle means no filter matched the name, and that is reported as null.
            long effect = nGetFilter(mNativeManager, mOwnType.value, mTrackID, name);
            if (effect == 0) {
                return null;
            }
            return new SXFilterEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    @Override
    public List<SXFilterEffect> getFilters() {
        if (mNativeManager > 0) {
            long[] effects = nGetFilters(mNativeManager, mOwnType.value, mTrackID);
            // An empty native result gives null rather than an empty list, so callers must handle
            // null even when the track is attached.
            if (effects == null || effects.length <= 0) {
                return null;
            }
            List<SXFilterEffect> list = new ArrayList<>();
            // Handles keep native order. For example, a native array of three handles yields a
            // list of three SXFilterEffect objects in that same order.
            for (long es : effects) {
                list.add(new SXFilterEffect(es, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getNumFilters() {
        if (mNativeManager > 0) {
            return nNumFilters(mNativeManager, mOwnType.value, mTrackID);
        }
        // A detached track reports zero filters. getFilters returns null in the same state, so the
        // count and the list agree.
        return 0;
    }

    @Override
    public SXAnimationEffect addAnimation(String packageName, double duration, int index) {
        // Goes straight to native code; only a zero handle coming back turns into null.
        long effect = nAddAnimation(mNativeManager, mOwnType.value, mTrackID, packageName, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXAnimationEffect(effect, mNativeManager, mTrackID);
    }

    @Override
    public SXAnimationEffect addAnimationByCopy(SXAnimationEffect effect, int index) {
        // The copy takes the source effect's native handle, so effect must not be null. The new
        // handle is wrapped for this track.
        long resultEffect = nAddAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (resultEffect == 0) {
            return null;
        }
        return new SXAnimationEffect(resultEffect, mNativeManager, mTrackID);
    }

    @Override
    public boolean removeAnimation(String name) {
        // Empty or null names short-circuit to false before reaching native code.
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            return nRemoveAnimation(mNativeManager, mOwnType.value, mTrackID, name);
        }
        return false;
    }

    @Override
    public SXAnimationEffect getAnimation(String name) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            // A zero handle from the lookup means no animation with that name exists on this
            // track.
            long effect = nGetAnimation(mNativeManager, mOwnType.value, mTrackID, name);
            if (effect == 0) {
                return null;
            }
            return new SXAnimationEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    @Override
    public List<SXAnimationEffect> getAnimations() {
        if (mNativeManager > 0) {
            long[] effects = nGetAnimations(mNativeManager, mOwnType.value, mTrackID);
            // Null or empty native arrays both become null, not an empty list.
            if (effects == null || effects.length <= 0) {
                return null;
            }
            List<SXAnimationEffect> list = new ArrayList<>();
            for (long es : effects) {
                list.add(new SXAnimationEffect(es, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getNumAnimations() {
        // Falls back to zero when detached, consistent with getAnimations returning null in that
        // state.
        if (mNativeManager > 0) {
            return nNumAnimations(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    @Override
    public SXGenericEffect addGenericEffect(SXGenericEffectType type, double duration, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // The generic effect type crosses into native code as the enum's value field, not as its
        // ordinal.
        long effect = nAddGenericEffect(mNativeManager, mOwnType.value, mTrackID, type.value, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXGenericEffect(effect, mNativeManager, mTrackID);
    }

    @Override
    public SXGenericEffect addGenericEffectByCopy(SXGenericEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // Besides the manager check, the copy requires a non-null source effect, because its
        // native handle is read unconditionally.
        long resultEffect = nAddGenericEffectByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (resultEffect == 0) {
            return null;
        }
        return new SXGenericEffect(resultEffect, mNativeManager, mTrackID);
    }

    @Override
    public boolean removeGenericEffect(String name) {
        // Generic effects are looked up and removed by name even though they are created from a
        // type rather than a name.
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            return nRemoveGenericEffect(mNativeManager, mOwnType.value, mTrackID, name);
        }
        return false;
    }

    @Override
    public SXGenericEffect getGenericEffect(String name) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            // A zero handle becomes null, so a missing effect cannot be told apart from a detached
            // track.
            long effect = nGetGenericEffect(mNativeManager, mOwnType.value, mTrackID, name);
            if (effect == 0) {
                return null;
            }
            return new SXGenericEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    @Override
    public List<SXGenericEffect> getGenericEffects() {
        if (mNativeManager > 0) {
            long[] effects = nGetGenericEffects(mNativeManager, mOwnType.value, mTrackID);
            // Returns null for an empty native result, following the same convention as the other
            // effect lists.
            if (effects == null || effects.length <= 0) {
                return null;
            }
            List<SXGenericEffect> list = new ArrayList<>();
            for (long es : effects) {
                list.add(new SXGenericEffect(es, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getNumGenericEffects() {
        if (mNativeManager > 0) {
            // A detached track reports zero generic effects.
            return nNumGenericEffects(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    @Override
    public SXTrackAnimationEffect addTrackAnimation(String packageName, double duration, int index) {
        // Unlike addFilter and addAnimation, this also rejects an empty package name before any
        // native call is made.
        if (mNativeManager == 0 || TextUtils.isEmpty(packageName)) {
            return null;
        }
        long effect = nAddTrackAnimation(mNativeManager, mOwnType.value, mTrackID, packageName, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXTrackAnimationEffect(effect, mNativeManager, mTrackID);
    }

    @Override
    public SXTrackAnimationEffect addTrackAnimationByCopy(SXTrackAnimationEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // The new track animation is copied from the source's native handle and wrapped against
        // this track's ID.
        long resultEffect = nAddTrackAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (resultEffect == 0) {
            return null;
        }
        return new SXTrackAnimationEffect(resultEffect, mNativeManager, mTrackID);
    }

    @Override
    public boolean removeTrackAnimation(String name) {
        // Empty or null names short-circuit to false.
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            return nRemoveTrackAnimation(mNativeManager, mOwnType.value, mTrackID, name);
        }
        return false;
    }

    @Override
    public SXTrackAnimationEffect getTrackAnimation(String name) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            // A zero handle from native code is reported as null.
            long effect = nGetTrackAnimation(mNativeManager, mOwnType.value, mTrackID, name);
            if (effect == 0) {
                return null;
            }
            return new SXTrackAnimationEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    @Override
    public List<SXTrackAnimationEffect> getTrackAnimations() {
        if (mNativeManager > 0) {
            long[] effects = nGetTrackAnimations(mNativeManager, mOwnType.value, mTrackID);
            // Null or empty native arrays both become null.
            if (effects == null || effects.length <= 0) {
                return null;
            }
            List<SXTrackAnimationEffect> list = new ArrayList<>();
            for (long es : effects) {
                list.add(new SXTrackAnimationEffect(es, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getNumTrackAnimations() {
        if (mNativeManager > 0) {
            // A detached track reports zero track animations.
            return nNumTrackAnimations(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    @Override
    public SXVideoEffect addVideoEffect(String name, double duration, int index) {
        // An empty effect name is rejected up front, in the same way as addTrackAnimation.
        if (mNativeManager == 0 || TextUtils.isEmpty(name)) {
            return null;
        }
        long effect = nAddVideoEffect(mNativeManager, mOwnType.value, mTrackID, name, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXVideoEffect(effect, mNativeManager, mTrackID);
    }

    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // The copy is requested from the source effect's native handle, so effect must not be
        // null.
        long resultEffect = nAddVideoEffectByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (resultEffect == 0) {
            return null;
        }
        return new SXVideoEffect(resultEffect, mNativeManager, mTrackID);
    }

    @Override
    public boolean removeVideoEffect(String name) {
        // Removal by an empty or null name returns false without a native call.
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            return nRemoveVideoEffect(mNativeManager, mOwnType.value, mTrackID, name);
        }
        return false;
    }

    @Override
    public SXVideoEffect getVideoEffect(String name) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(name)) {
            // A zero handle means the named video effect was not found.
            long effect = nGetVideoEffect(mNativeManager, mOwnType.value, mTrackID, name);
            if (effect == 0) {
                return null;
            }
            return new SXVideoEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    @Override
    public List<SXVideoEffect> getVideoEffects() {
        if (mNativeManager > 0) {
            long[] effects = nGetVideoEffects(mNativeManager, mOwnType.value, mTrackID);
            // Null or empty native arrays both become null.
            if (effects == null || effects.length <= 0) {
                return null;
            }
            List<SXVideoEffect> list = new ArrayList<>();
            for (long es : effects) {
                list.add(new SXVideoEffect(es, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getNumVideoEffects() {
        if (mNativeManager > 0) {
            // A detached track reports zero video effects.
            return nNumVideoEffects(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    /**
     * @param packageName 转场的包名
     * @param duration    转场的时间范围 从源视频的尾部+从目标视频的头部
     */
    public boolean setTransition(String packageName, double duration) {
        // Returns false without a native call when detached or when the package name is empty.
        // Otherwise the native result reports whether the transition was applied.
        if (mNativeManager > 0 && !TextUtils.isEmpty(packageName)) {
            return nSetTransition(mNativeManager, mOwnType.value, mTrackID, packageName, duration);
        }
        return false;
    }

    public void setTransitionDuration(double duration) {
        // Adjusts only the duration of the current transition. When detached the call is silently
        // ignored.
        if (mNativeManager > 0) {
            nSetTransitionDuration(mNativeManager, mOwnType.value, mTrackID, duration);
        }
    }

    public double getTransitionDuration() {
        if (mNativeManager > 0) {
            return nTransitionDuration(mNativeManager, mOwnType.value, mTrackID);
        }
        // A detached track reports a transition duration of 0.
        return 0;
    }

    public void removeTransition() {
        if (mNativeManager > 0) {
            // When detached the call is silently dropped and no result is returned.
            nRemoveTransition(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public boolean hasTransition() {
        if (mNativeManager > 0) {
            // A detached track reports that it has no transition.
            return nHasTransition(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    public SXResource getTransitionResource() {
        if (mNativeManager > 0) {
            // Builds a new SXResource from the native handle on every call. Null is returned only
            // when detached.
            return new SXResource(nTransitionResource(mNativeManager, mOwnType.value, mTrackID));
        }
        return null;
    }

    public boolean addKeyframeData(SXKeyframeType type, long timestamp, float value, SXProgressInterpolatorType interpolatorType) {
        // The scalar is packed into a one-element array. The interpolator goes across as its enum
        // ordinal, so reordering the SXProgressInterpolatorType constants changes what native code
        // receives, while the keyframe type uses its value field.
        return nAddKeyframeData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value}, interpolatorType.ordinal());
    }

    public boolean addKeyframeData(SXKeyframeType type, long timestamp, PointF value, SXProgressInterpolatorType interpolatorType) {
        // The point is packed as [x, y], so value must not be null. The interpolator is again sent
        // by ordinal.
        return nAddKeyframeData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value.x, value.y}, interpolatorType.ordinal());
    }

    public boolean addKeyframeData(SXKeyframeType type, long timestamp, float value, SXShape shape) {
        // A null shape fails with false before any native call. Otherwise the shape's native
        // handle is sent through a separate path entry point in place of an interpolator ordinal.
        if (shape == null) {
            return false;
        }
        return nAddKeyframePathData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value}, shape.mNativeShape);
    }

    public boolean addKeyframeData(SXKeyframeType type, long timestamp, PointF value, SXShape shape) {
        if (shape == null) {
            return false;
        }
        // A 2D path keyframe packs the point as [x, y] alongside the shape's native handle.
        return nAddKeyframePathData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value.x, value.y}, shape.mNativeShape);
    }

    public boolean setKeyframeData(SXKeyframeType type, long timestamp, float value) {
        // This native call carries no interpolator argument. The interpolator at a timestamp is
        // changed only through setKeyframeInterpolator.
        return nSetKeyframeData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value});
    }

    public boolean setKeyframeData(SXKeyframeType type, long timestamp, PointF value) {
        // Same as the scalar form, with the point packed as a two-element array.
        return nSetKeyframeData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, new float[]{value.x, value.y});
    }

    public boolean setKeyframeInterpolator(SXKeyframeType type, long timestamp, SXProgressInterpolatorType interpolatorType) {
        // The interpolator is sent by ordinal, as in addKeyframeData.
        return nSetKeyframeInterpolator(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, interpolatorType.ordinal());
    }

    public boolean setKeyframeInterpolator(SXKeyframeType type, long timestamp, SXShape shape) {
        // A null shape returns false. Otherwise the shape's handle goes through the
        // path-interpolator native entry.
        if (shape == null) {
            return false;
        }
        return nSetKeyframePathInterpolator(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp, shape.mNativeShape);
    }

    public float getKeyframeInterpolateRatio(SXKeyframeType type, long timestamp, Float inTangent, Float outTangent) {
        // The scalar form expects exactly three floats from native code, with the ratio in element
        // 0.
        float[] result = nGetKeyframeInterpolateRatio(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp);
        if (result == null) {
            return 0;
        }
        // A null result and a wrong length both return 0, so a return of 0 can mean either a
        // failure or a genuine ratio of 0.
        if (result.length != 3) {
            return 0;
        }
        if (inTangent != null) {
            inTangent = result[1];
        }
        if (outTangent != null) {
            outTangent = result[2];
        }
        return result[0];
    }

    public float getKeyframeInterpolateRatio(SXKeyframeType type, long timestamp, PointF inTangent, PointF outTangent) {
        float[] result = nGetKeyframeInterpolateRatio(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp);
        if (result == null) {
            return 0;
        }
        // The 2D form expects five floats: the ratio, then the in-tangent x and y, then the
        // out-tangent x and y.
        if (result.length != 5) {
            return 0;
        }
        // The tangents are written into the caller's PointF objects. For example, a native result
        // [0.5, 1, 2, 3, 4] returns 0.5, sets inTangent to (1, 2) and sets outTangent to (3, 4).
        if (inTangent != null) {
            inTangent.x = result[1];
            inTangent.y = result[2];
        }
        if (outTangent != null) {
            outTangent.x = result[3];
            outTangent.y = result[4];
        }
        return result[0];
    }

    public void removeKeyframeData(SXKeyframeType type, long timestamp) {
        // Removes only the keyframe of this type at the given timestamp; keyframes of other types
        // are left alone.
        nRemoveKeyframeData(mNativeManager, mOwnType.value, mTrackID, type.value, timestamp);
    }

    public int getKeyframeSize(SXKeyframeType type) {
        // Unlike most methods here, the keyframe calls make no manager check and always reach
        // native code.
        return nGetKeyframeSize(mNativeManager, mOwnType.value, mTrackID, type.value);
    }

    public void clearKeyframes(SXKeyframeType type) {
        // Clears every keyframe of the given type, and only of that type.
        nClearKeyframes(mNativeManager, mOwnType.value, mTrackID, type.value);
    }

    public Map<Long, SXKeyframeData> getKeyframes(SXKeyframeType type) {
        // The size is read first so that an empty keyframe set returns null instead of an empty
        // map.
        int size = getKeyframeSize(type);
        if (size == 0) {
            return null;
        }
        // The size serves only as the map's initial capacity. Native code fills the map, and the
        // SXKeyframeData class is passed along with it.
        HashMap<Long, SXKeyframeData> map = new HashMap<>(size);
        nGetKeyframes(mNativeManager, mOwnType.value, mTrackID, type.value, map, SXKeyframeData.class);
        return map;
    }

    /**
     * Plain holder whose fields mirror the addKeyframeData arguments: an interpolator type or a
     * shape, and a scalar or a 2D value. The boxed Float allows an absent scalar to be null.
     */
    public static class SXKeyframeData {
        private SXProgressInterpolatorType interpolatorType;
        private SXShape shape;
        private PointF vec2Value;
        private Float floatValue;

        public SXProgressInterpolatorType getInterpolatorType() {
            return interpolatorType;
        }

        public void setInterpolatorType(SXProgressInterpolatorType interpolatorType) {
            this.interpolatorType = interpolatorType;
        }

        public SXShape getShape() {
            return shape;
        }

        public void setShape(SXShape shape) {
            this.shape = shape;
        }

        public PointF getVec2Value() {
            return vec2Value;
        }

        public void setVec2Value(PointF vec2Value) {
            this.vec2Value = vec2Value;
        }

        public Float getFloatValue() {
            return floatValue;
        }

        public void setFloatValue(Float floatValue) {
            this.floatValue = floatValue;
        }
    }

    /**
     * Values arrays arrive with length 1 for scalars or 2 for points, as packed by the callers
     * above.
     */
    private static native boolean nAddKeyframeData(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp, float[] values, int interpolatorType);

    private static native boolean nAddKeyframePathData(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp, float[] values, long nativeShape);

    private static native boolean nSetKeyframeData(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp, float[] values);

    private static native boolean nSetKeyframeInterpolator(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp, int interpolatorType);

    private static native boolean nSetKeyframePathInterpolator(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp, long nativeShape);

    /**
     * Returns the packed ratio and tangents that the two getKeyframeInterpolateRatio overloads
     * unpack by length.
     */
    private static native float[] nGetKeyframeInterpolateRatio(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp);

    private static native void nRemoveKeyframeData(long nativeManager, int ownType, String TrackId, int keyframeType, long timestamp);

    private static native int nGetKeyframeSize(long nativeManager, int ownType, String TrackId, int keyframeType);

    private static native void nClearKeyframes(long nativeManager, int ownType, String TrackId, int keyframeType);

    /**
     * Fills the caller-supplied map in place and returns nothing.
     */
    private static native void nGetKeyframes(long nativeManager, int ownType, String TrackId, int keyframeType, HashMap<Long, SXKeyframeData> keyframes, Class<SXKeyframeData> dataParamClass);

    /**
     * The transition natives are package-private rather than private, so other classes in this
     * package can call them directly.
     */
    static native boolean nSetTransition(long nativeManager, int ownType, String TrackId, String name, double duration);

    static native void nSetTransitionDuration(long nativeManager, int ownType, String TrackId, double duration);

    static native double nTransitionDuration(long nativeManager, int ownType, String TrackId);

    static native void nRemoveTransition(long nativeManager, int ownType, String TrackId);

    static native boolean nHasTransition(long nativeManager, int ownType, String TrackId);

    /**
     * Returns the raw handle that getTransitionResource wraps in an SXResource.
     */
    static native long nTransitionResource(long nativeManager, int ownType, String TrackId);
}
