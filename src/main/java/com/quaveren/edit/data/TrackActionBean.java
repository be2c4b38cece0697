/*
 * Mirrors a nested track-description document as classes with public fields: top-level lists of
 * composites and resources, a base entry and render options. A composite or base holds frame rate,
 * size, duration in frames and lists of groups and tracks. Each group lists track ids as strings,
 * and each track carries media, with optional audio settings, and its own base with a matrix, time
 * offsets and flip flags.
 */
package com.quaveren.edit.data;

import java.util.List;

public class TrackActionBean {
    public List<Composite> composite;
    public List<Resources> resources;
    public Base base;
    public Options options;

    public class Groups {
        public List<String> tracks;
        public String id;
    }

    public class Tracks {
        public Media media;
        public Base base;
        public int type;

        /**
         * Inside Tracks this nested Base shadows the outer TrackActionBean.Base, so Tracks.base
         * has this per-track type rather than the composite-level one.
         */
        public class Base {
            public List<Double> mat;
            public String id;
            public double t_off;
            public double t_sta;
            public double t_dur;
            public boolean enable;
            public boolean loop;
            public boolean h_flip;
            public boolean v_flip;
        }
    }

    /**
     * Composite and the outer Base declare the same fields in a different order.
     */
    public class Composite {
        public double fps;
        public int width;
        public int height;
        public String name;
        public boolean follow;
        public int dur_f;
        public List<Groups> groups;
        public List<Tracks> tracks;
    }

    public class Resources {
        public int w;
        public String link_id;
        public int type;
        public int h;
        public String comp;
        public String path;
    }

    public class Base {
        public double fps;
        public int width;
        public List<Groups> groups;
        public List<Tracks> tracks;
        public String name;
        public boolean follow;
        public int height;
        public int dur_f;
    }

    public class Options {
        public String font;
        public int width;
        public int height;
        public int fps;
        public boolean audio;
        public boolean cache;
        public int scale;
        /**
         * Field name kept exactly as spelled, since it must match the key in the document.
         */
        public int cahce_s;
    }

    public class Audio {
        public double vol;
        public double fade_in;
        public double pitch;
        public boolean enable;
        public double fade_out;
    }

    public class Media {
        public Audio audio;
        public boolean play_b;
        public String pack;
        public double speed;
    }
}
