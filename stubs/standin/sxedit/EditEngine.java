// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): the one in-memory model behind the sxedit natives.
package standin.sxedit;

import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.view.Surface;

import com.google.gson.Gson;
import com.quaveren.sxedit.SXRenderTrack.SXKeyframeData;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.util.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Handles are positive longs into {@link #objs}, 0 means none. Ids are UUIDs that a manager
 * resolves, whatever the controller handle (manager or composite): managers rebuilt from the same
 * JSON share ids. An unknown handle or id gives a fresh default object, so getters answer defaults
 * and setters change nothing. Every access goes through {@link #q}/{@link #u}, one lock for the
 * main and render threads. Times are seconds on the timeline: display time = start + offset.
 */
public final class EditEngine {
    static class Obj { transient long h; }
    static class Node extends Obj { String id = UUID.randomUUID().toString(); }
    static class Opts extends Obj { int w, h, fps; String license; }
    static class Res extends Obj { int type, ftype, w, h; double dur = 3; String path, comp; }
    /** Path ops {0,x,y} move, {1,x,y} line, {2,x1,y1,x2,y2,x,y} cubic, {3} close. */
    static class Shape extends Obj { List<float[]> ops = new ArrayList<>(); }
    static class Group extends Node { List<String> tracks = new ArrayList<>(); }
    static class Container extends Node {
        int width, height; double fps, dur; float[] bg = new float[3];
        List<Group> groups = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        transient Manager m;
    }
    static class Manager extends Container {
        transient Map<String, Node> ids = new HashMap<>();
        transient List<Container> comps = new ArrayList<>();
        transient long frame;
        Manager() { m = this; }
    }
    static class Effect extends Node {
        int kind, follow, gtype = -1; Res res; double start, dur, cycle; float alpha = 1;
        Map<String, Float> attrs = new HashMap<>();
    }
    static class Track extends Node {
        int type; String group = ""; Res res; transient Container owner;
        double start, off, dur, speed = 1; float[] pos = new float[2], scale = {1, 1}, crop;
        float rot, opacity = 1; boolean hflip, vflip, inverse; Shape mask, curve; int blend;
        String content = "", font; float strokeWidth, fontSize = 60; int tracking, direction, alignment;
        float[] fill = {1, 1, 1}, stroke = new float[3]; Res bubble, style, transition; double transitionDur;
        float volume = 1, pitch = 1; double fadeIn, fadeOut;
        Map<Integer, TreeMap<Long, float[]>> keys = new HashMap<>();
        Map<Integer, List<Effect>> effects = new HashMap<>();
    }
    /** The JSON: the manager's own timeline, its composites, and every media file used. */
    static class Doc { Container base; List<Container> composite; List<Res> resources = new ArrayList<>(); }
    static class Mux extends Obj { MediaMuxer muxer; int track = -1; }

    static final Map<Long, Obj> objs = new HashMap<>();
    static long next;
    static final Gson GSON = new Gson();
    /** SXResourceType value of an effect's resource, by SXEffectType ordinal. */
    static final int[] RES_TYPE = {10, 7, 6, 8, 9, 11, 12, 13, 0};

    static synchronized <R> R q(Supplier<R> s) { return s.get(); }
    static synchronized void u(Runnable r) { r.run(); }

    static long reg(Obj o) {
        if (o == null) return 0;
        if (o.h == 0) { o.h = ++next; objs.put(o.h, o); }
        return o.h;
    }
    static <T extends Obj> T get(long h, Class<T> c, T def) { Obj o = objs.get(h); return c.isInstance(o) ? c.cast(o) : def; }
    static String id(long h) { Node n = get(h, Node.class, null); return n == null ? "" : n.id; }
    static <T> T copyOf(T o, Class<T> c) { return GSON.fromJson(GSON.toJson(o), c); }
    static Manager man(long c) { Container k = get(c, Container.class, null); return k == null ? new Manager() : k.m; }
    static Track track(Manager m, String id) { Node n = m.ids.get(id); return n instanceof Track ? (Track) n : new Track(); }
    static Track track(long c, String id) { return track(man(c), id); }
    static Group group(Manager m, String id) { Node n = m.ids.get(id); return n instanceof Group ? (Group) n : null; }
    static Container comp(long m, String id) {
        Node n = man(m).ids.get(id);
        if (n instanceof Container) return (Container) n;
        Container k = new Container(); k.m = new Manager(); return k;
    }
    static Effect fx(long h) { return get(h, Effect.class, new Effect()); }
    static Res res(long h) { return get(h, Res.class, new Res()); }
    static Shape shape(long h) { return get(h, Shape.class, new Shape()); }
    static double display(Track t) { return t.start + t.off; }

    // ---------------------------------------------------------------- managers and JSON

    static long newManager(long opts, String json) {
        Opts o = get(opts, Opts.class, new Opts());
        Manager m = new Manager();
        if (json != null) {
            Doc d = GSON.fromJson(json, Doc.class);
            m.id = d.base.id; m.dur = d.base.dur; m.bg = d.base.bg; m.groups = d.base.groups; m.tracks = d.base.tracks;
            m.comps = d.composite;
            for (Container k : m.comps) { k.m = m; m.ids.put(k.id, k); index(m, k); }
            index(m, m);
        }
        m.width = o.w; m.height = o.h; m.fps = o.fps;
        return reg(m);
    }

    static void index(Manager m, Container k) {
        for (Group g : k.groups) m.ids.put(g.id, g);
        for (Track t : k.tracks) {
            t.owner = k; m.ids.put(t.id, t);
            for (List<Effect> l : t.effects.values()) for (Effect e : l) m.ids.put(e.id, e);
        }
    }

    static String toJson(Manager m) {
        Doc d = new Doc(); d.base = m; d.composite = m.comps;
        List<Container> all = new ArrayList<>(m.comps); all.add(m);
        Set<String> seen = new HashSet<>();
        for (Container k : all) for (Track t : k.tracks) if (t.res != null && seen.add(t.res.path + " " + t.res.comp)) d.resources.add(t.res);
        return GSON.toJson(d);
    }

    static void destroy(long h) {
        Manager m = get(h, Manager.class, null);
        if (m == null) return;
        objs.remove(h);
        for (Node n : m.ids.values()) objs.remove(n.h);
    }

    // ---------------------------------------------------------------- containers

    static long groupIn(Container k, String id) {
        for (Group g : k.groups) if (g.id.equals(id)) return reg(g);
        return 0;
    }

    static long addGroup(Container k, int index) {
        Group g = new Group();
        k.groups.add(Math.max(0, Math.min(index, k.groups.size())), g);
        k.m.ids.put(g.id, g);
        return reg(g);
    }

    /** The group's tracks stay, ungrouped. */
    static void deleteGroup(Container k, String id) {
        Group g = group(k.m, id);
        if (g == null || !k.groups.remove(g)) return;
        for (String t : g.tracks) track(k.m, t).group = "";
        k.m.ids.remove(id);
    }

    static long newComposite(long mh, int w, int h, long frames) {
        Manager m = man(mh);
        Container k = new Container();
        k.m = m; k.width = w; k.height = h; k.fps = m.fps; k.dur = frames / m.fps;
        m.comps.add(k); m.ids.put(k.id, k);
        return reg(k);
    }

    /** A duration of 0 takes the resource's (3 s for images and unknown media); unreadable media give no track. */
    static long newTrack(Container k, int type, Res r, double dur) {
        if (r != null && r.ftype == 0) return 0;
        Track t = new Track();
        t.type = type; t.res = r; t.owner = k; t.pos = new float[]{k.width / 2f, k.height / 2f};
        t.dur = dur > 0 ? dur : r != null ? r.dur : 3;
        k.tracks.add(t); k.m.ids.put(t.id, t);
        return reg(t);
    }

    static void deleteTrack(Manager m, String id) {
        Node n = m.ids.get(id);
        if (!(n instanceof Track)) return;
        Track t = (Track) n;
        ungroup(m, t);
        t.owner.tracks.remove(t);
        m.ids.remove(id);
    }

    /** Deep copy with new ids, ungrouped, owned by k. */
    static Track copy(Track t, Container k) {
        Track n = copyOf(t, Track.class);
        n.id = UUID.randomUUID().toString(); n.owner = k; n.group = "";
        k.tracks.add(n); k.m.ids.put(n.id, n);
        for (List<Effect> l : n.effects.values()) for (Effect e : l) { e.id = UUID.randomUUID().toString(); k.m.ids.put(e.id, e); }
        return n;
    }

    static long cloneTrack(Container k, String id) {
        Node n = k.m.ids.get(id);
        return n instanceof Track ? reg(copy((Track) n, k)) : 0;
    }

    static double contentMaxTime(Container k, boolean audio) {
        double max = 0;
        for (Group g : k.groups) for (Track t : tracksOf(k.m, g)) if (audio || t.type != 3) max = Math.max(max, display(t) + t.dur);
        return max;
    }

    // ---------------------------------------------------------------- groups

    /** By display time; ties keep the order of insertion. */
    static List<Track> tracksOf(Manager m, Group g) {
        List<Track> l = new ArrayList<>();
        for (String id : g.tracks) if (m.ids.get(id) instanceof Track) l.add((Track) m.ids.get(id));
        l.sort(Comparator.comparingDouble(EditEngine::display));
        return l;
    }

    static void ungroup(Manager m, Track t) {
        Group g = group(m, t.group);
        if (g != null) g.tracks.remove(t.id);
        t.group = "";
    }

    static boolean addToGroup(long c, String gid, String tid, double time) {
        Manager m = man(c);
        Group g = group(m, gid);
        if (g == null || !(m.ids.get(tid) instanceof Track)) return false;
        Track t = (Track) m.ids.get(tid);
        ungroup(m, t);
        // Added at a time, a track goes before the tracks that start there (inserted at that point).
        int i = 0;
        List<Track> order = tracksOf(m, g);
        while (i < order.size() && display(order.get(i)) < time - 1e-9) i++;
        t.group = gid; g.tracks.add(i < order.size() ? g.tracks.indexOf(order.get(i).id) : g.tracks.size(), tid);
        t.start = time - t.off;
        return true;
    }

    static boolean removeFromGroup(long c, String gid, String tid) {
        Manager m = man(c);
        Group g = group(m, gid);
        if (g == null || !g.tracks.contains(tid)) return false;
        ungroup(m, track(c, tid));
        return true;
    }

    static void clearGroup(long c, String gid) {
        Group g = group(man(c), gid);
        if (g == null) return;
        for (String t : g.tracks) track(c, t).group = "";
        g.tracks.clear();
    }

    /** At is from the display time; the right part is a new track after the original, which hands it its transition. */
    static long split(long c, String gid, String tid, double at) {
        Group g = group(man(c), gid);
        Track t = track(c, tid);
        if (g == null || !g.tracks.contains(tid) || at <= 0 || at >= t.dur) return 0;
        Track n = copy(t, t.owner);
        n.off += at; n.dur -= at; n.group = gid;
        t.dur = at; t.transition = null; t.transitionDur = 0;
        g.tracks.add(g.tracks.indexOf(tid) + 1, n.id);
        return reg(n);
    }

    static long nextTrack(long c, String gid, String tid) {
        Manager m = man(c);
        Group g = group(m, gid);
        List<Track> l = g == null ? new ArrayList<>() : tracksOf(m, g);
        for (int i = 0; i + 1 < l.size(); i++) if (l.get(i).id.equals(tid)) return reg(l.get(i + 1));
        return 0;
    }

    static long[] tracks(long c, String gid) {
        Manager m = man(c);
        Group g = group(m, gid);
        List<Track> l = g == null ? new ArrayList<>() : tracksOf(m, g);
        long[] r = new long[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = reg(l.get(i));
        return r;
    }

    /** End to end from 0; with transitions, each clip overlaps the next by its transition. */
    static void arrange(long c, String gid, boolean transitions) {
        Manager m = man(c);
        Group g = group(m, gid);
        List<Track> l = g == null ? new ArrayList<>() : tracksOf(m, g);
        double at = 0;
        for (int i = 0; i < l.size(); i++) {
            Track t = l.get(i);
            t.start = at - t.off;
            at += t.dur - (transitions && t.transition != null && i + 1 < l.size() ? t.transitionDur : 0);
        }
    }

    // ---------------------------------------------------------------- tracks

    /** Speed rescales the duration, so the same stretch of media is shown. */
    static void setSpeed(Track t, double s) {
        if (s <= 0) return;
        t.dur *= t.speed / s; t.speed = s; t.curve = null;
    }

    /** The curve's y is the speed along x; the track then runs at the curve's mean speed. */
    static void setSpeedCurve(Track t, long shape) {
        Shape s = copyOf(shape(shape), Shape.class);
        double span = 0, inverse = 0, x0 = 0, y0 = 1;
        for (float[] o : s.ops) {
            if (o[0] == 3) continue;
            double sx = x0, sy = y0;
            int steps = o.length == 7 ? 16 : 1;
            for (int k = 1; k <= steps; k++) {
                double v = (double) k / steps, a = (1 - v) * (1 - v) * (1 - v), b = 3 * (1 - v) * (1 - v) * v, e = 3 * (1 - v) * v * v, f = v * v * v;
                double x = steps == 1 ? o[1] : a * sx + b * o[1] + e * o[3] + f * o[5];
                double y = steps == 1 ? o[2] : a * sy + b * o[2] + e * o[4] + f * o[6];
                if (o[0] != 0) { span += x - x0; inverse += (x - x0) * (1 / y + 1 / y0) / 2; }
                x0 = x; y0 = y;
            }
        }
        if (span <= 0 || inverse <= 0) return;
        setSpeed(t, span / inverse);
        t.curve = s;
    }

    static int[] size(Track t) {
        if (t.owner == null) return new int[2];
        if (t.type == 2) {
            // the text box: a full-width (CJK) character is one font size wide, others 0.6
            String[] lines = t.content.split("\n");
            float w = 0;
            for (String l : lines) {
                float em = 0;
                for (char ch : l.toCharArray()) em += ch >= 0x2E80 ? 1 : 0.6f;
                w = Math.max(w, em * t.fontSize);
            }
            return new int[]{(int) Math.ceil(w), (int) Math.ceil(t.fontSize * 1.2f * lines.length)};
        }
        Node k = t.res == null || t.res.comp == null ? null : t.owner.m.ids.get(t.res.comp);
        if (k instanceof Container) return new int[]{((Container) k).width, ((Container) k).height};
        return t.res != null && t.res.w > 0 ? new int[]{t.res.w, t.res.h} : new int[]{t.owner.width, t.owner.height};
    }

    /** Row-major T(position)·R(rotation)·S(scale, flips), for a rect centred at the origin. */
    static float[] transform(Track t) {
        double a = Math.toRadians(t.rot);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        float sx = t.scale[0] * (t.hflip ? -1 : 1), sy = t.scale[1] * (t.vflip ? -1 : 1);
        return new float[]{cos * sx, -sin * sy, t.pos[0], sin * sx, cos * sy, t.pos[1], 0, 0, 1};
    }

    /** Fits (or with fill, covers) the owner's canvas less margin on each side, centred. */
    static void fit(Track t, boolean fill, int margin) {
        int[] s = size(t);
        if (s[0] <= 0 || s[1] <= 0) return;
        float kx = (t.owner.width - 2f * margin) / s[0], ky = (t.owner.height - 2f * margin) / s[1];
        float k = fill ? Math.max(kx, ky) : Math.min(kx, ky);
        t.scale = new float[]{k, k};
        t.pos = new float[]{t.owner.width / 2f, t.owner.height / 2f};
    }

    // ---------------------------------------------------------------- keyframes

    static TreeMap<Long, float[]> keys(Track t, int type) { return t.keys.computeIfAbsent(type, k -> new TreeMap<>()); }

    /** Stored as {interpolator, values...} by milliseconds from the start time. */
    static boolean addKey(Track t, int type, long ms, float[] values, int interpolator) {
        float[] v = new float[values.length + 1];
        v[0] = interpolator;
        System.arraycopy(values, 0, v, 1, values.length);
        keys(t, type).put(ms, v);
        return t.owner != null;
    }

    static void fillKeys(Track t, int type, HashMap<Long, SXKeyframeData> map) {
        for (Map.Entry<Long, float[]> e : keys(t, type).entrySet()) {
            float[] v = e.getValue();
            SXKeyframeData d = new SXKeyframeData();
            d.setInterpolatorType(SXProgressInterpolatorType.values()[(int) v[0]]);
            if (v.length > 2) d.setVec2Value(new PointF(v[1], v[2]));
            else d.setFloatValue(v[1]);
            map.put(e.getKey(), d);
        }
    }

    // ---------------------------------------------------------------- effects, by SXEffectType ordinal

    static List<Effect> fxList(Track t, int kind) { return t.effects.computeIfAbsent(kind, k -> new ArrayList<>()); }

    static long addFx(Track t, int kind, String name, int genericType, double dur, int index) {
        Effect e = new Effect();
        e.kind = kind; e.gtype = genericType; e.dur = dur;
        if (name != null) e.res = newRes(name, RES_TYPE[kind]);
        return insertFx(t, e, index);
    }

    static long copyFx(Track t, long src, int index) {
        Effect s = get(src, Effect.class, null);
        if (s == null) return 0;
        Effect e = copyOf(s, Effect.class);
        e.id = UUID.randomUUID().toString();
        return insertFx(t, e, index);
    }

    /** An index out of range appends. */
    static long insertFx(Track t, Effect e, int index) {
        if (t.owner == null) return 0;
        List<Effect> l = fxList(t, e.kind);
        l.add(index < 0 || index > l.size() ? l.size() : index, e);
        t.owner.m.ids.put(e.id, e);
        return reg(e);
    }

    /** Found by effect id, or by resource name. */
    static Effect findFx(Track t, int kind, String name) {
        for (Effect e : fxList(t, kind)) if (e.id.equals(name) || e.res != null && name.equals(e.res.path)) return e;
        return null;
    }

    static boolean removeFx(Track t, int kind, String name) {
        Effect e = findFx(t, kind, name);
        if (e == null) return false;
        fxList(t, kind).remove(e);
        t.owner.m.ids.remove(e.id);
        return true;
    }

    static long[] fxHandles(Track t, int kind) {
        List<Effect> l = fxList(t, kind);
        long[] r = new long[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = reg(l.get(i));
        return r;
    }

    static long nativeEffect(long c, String effectId, int kind) {
        Node n = man(c).ids.get(effectId);
        return n instanceof Effect && ((Effect) n).kind == kind ? reg(n) : 0;
    }

    // ---------------------------------------------------------------- resources and shapes

    /** Media files are probed (a sticker package, a folder, is not): images by their header (3 s long), the rest by the media retriever. */
    static Res newRes(String path, int type) {
        Res r = new Res();
        r.path = path; r.type = type; r.ftype = 1;
        if (type < 3 || type > 5 || new File(path).isDirectory()) return r;
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        } catch (IOException e) {
            r.ftype = 0;
            return r;
        }
        String h = new String(head, StandardCharsets.ISO_8859_1);
        if (h.startsWith("GIF8") || h.startsWith("\u0089PNG") || h.startsWith("\u00ff\u00d8") || h.startsWith("BM") || h.endsWith("WEBP")) {
            BitmapFactory.Options b = new BitmapFactory.Options();
            b.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, b);
            r.w = b.outWidth; r.h = b.outHeight; r.ftype = h.startsWith("GIF8") ? 5 : 4;
            return r;
        }
        try (MediaMetadataRetriever mr = new MediaMetadataRetriever()) {
            mr.setDataSource(path);
            boolean audioOnly = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == null
                    && mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
            r.ftype = audioOnly ? 2 : 3;
            String w = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hh = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String d = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rot = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean turned = "90".equals(rot) || "270".equals(rot);
            if (w != null && hh != null) { r.w = Integer.parseInt(turned ? hh : w); r.h = Integer.parseInt(turned ? w : hh); }
            if (d != null) r.dur = Long.parseLong(d) / 1000.0;
        } catch (IOException | RuntimeException e) {
            r.ftype = 0;
        }
        return r;
    }

    static long compositeRes(long mh, String compId) {
        Container k = comp(mh, compId);
        Res r = new Res();
        r.type = 2; r.ftype = 3; r.comp = compId; r.w = k.width; r.h = k.height; r.dur = k.dur;
        return reg(r);
    }

    static void op(long shape, float... v) { shape(shape).ops.add(v); }

    static void rect(long s, float x, float y, float w, float h) {
        op(s, 0, x, y); op(s, 1, x + w, y); op(s, 1, x + w, y + h); op(s, 1, x, y + h); op(s, 3);
    }

    static void circle(long s, float cx, float cy, float r) {
        float k = 0.5523f * r;
        op(s, 0, cx + r, cy);
        op(s, 2, cx + r, cy + k, cx + k, cy + r, cx, cy + r);
        op(s, 2, cx - k, cy + r, cx - r, cy + k, cx - r, cy);
        op(s, 2, cx - r, cy - k, cx - k, cy - r, cx, cy - r);
        op(s, 2, cx + k, cy - r, cx + r, cy - k, cx + r, cy);
        op(s, 3);
    }

    static void transform(long s, float[] m) {
        for (float[] o : shape(s).ops) {
            for (int i = 1; i + 1 < o.length; i += 2) {
                float x = o[i], y = o[i + 1];
                o[i] = m[0] * x + m[1] * y + m[2];
                o[i + 1] = m[3] * x + m[4] * y + m[5];
            }
        }
    }

    static Path path(long s) {
        Path p = new Path();
        for (float[] o : shape(s).ops) {
            if (o[0] == 0) p.moveTo(o[1], o[2]);
            else if (o[0] == 1) p.lineTo(o[1], o[2]);
            else if (o[0] == 2) p.cubicTo(o[1], o[2], o[3], o[4], o[5], o[6]);
            else p.close();
        }
        return p;
    }

    // ---------------------------------------------------------------- playback and export

    static void setTime(long mh, double time) { Manager m = man(mh); m.frame = (long) Math.floor(time * m.fps + 1e-6); }

    static long renderFrame(long mh, boolean advance) {
        Manager m = man(mh);
        if (advance) m.frame++;
        return m.frame;
    }

    /**
     * Walks the frames of the timeline. Each frame (its number, time and the types of the tracks
     * visible, bottom to top) goes into the encoder behind the surface; progress reaches 1.
     */
    static void render(long mh, Surface surface, Consumer<Float> progress) {
        Manager m = q(() -> man(mh));
        int frames = q(() -> (int) Math.ceil(m.dur * m.fps - 1e-6));
        for (int i = 0; i < frames; i++) {
            final int f = i;
            final double time = i / m.fps;
            byte[] frame = q(() -> {
                // Each frame's payload is this text line of frame number, time and visible track
                // types, not a rendered picture as a renderer would give.
                StringBuilder s = new StringBuilder(String.format(Locale.US, "%d %.3f", f, time));
                for (Group g : m.groups) for (Track t : tracksOf(m, g)) if (display(t) <= time && time < display(t) + t.dur) s.append(' ').append(t.type);
                return s.toString().getBytes();
            });
            ShadowInputSurfaceCodec.queue(surface, frame, (long) (time * 1e6), i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            progress.accept((i + 1f) / frames);
        }
        if (frames == 0) progress.accept(1f);
    }

    // ---------------------------------------------------------------- muxer, on MediaMuxer

    static Mux mux(long h) { return get(h, Mux.class, new Mux()); }

    static long newMuxer(String path) {
        Mux x = new Mux();
        try {
            x.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            return 0;
        }
        return reg(x);
    }

    static void addVideoTrack(long h, int width, int height) {
        Mux x = mux(h);
        if (x.muxer == null || x.track >= 0) return;
        x.track = x.muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height));
        x.muxer.start();
    }

    static void writeSample(long h, ByteBuffer buffer, int size, int flags, long time) {
        Mux x = mux(h);
        if (x.muxer == null || x.track < 0) return;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(buffer.position(), size, time, flags);
        x.muxer.writeSampleData(x.track, buffer, info);
    }

    /** Ends the file; a muxer that never got a track is just let go. */
    static void releaseMuxer(long h) {
        Mux x = mux(h);
        if (x.muxer == null) return;
        if (x.track >= 0) x.muxer.stop();
        x.muxer.release();
        x.muxer = null;
        objs.remove(h);
    }
}
