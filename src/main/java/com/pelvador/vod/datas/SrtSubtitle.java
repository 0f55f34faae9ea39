/*
 * Stores parsed cues alongside a sorted-looking array of boundary times and returns a cue's text
 * either by index or by the playback time that falls inside its interval.
 */
package com.pelvador.vod.datas;

import com.google.android.exoplayer2.text.Cue;

public class SrtSubtitle {

    public Cue[] cues;
    public long[] times;
    public int count;

    public SrtSubtitle(Cue[] parsedCueArray, long[] parseTimeArray) {
        this.cues = parsedCueArray;
        this.times = parseTimeArray;
        // The count comes from the times array, so lookups assume cues has at least as many
        // entries.
        this.count = parseTimeArray.length;
    }

    public long getIndexTime(int index) {
        return this.times[index];
    }

    public CharSequence getTextForIndex(int index) {
        return (this.cues[index] != null) ? this.cues[index].text : null;
    }

    // Cue i covers the interval [times[i], times[i + 1]).
    public CharSequence getTextForTime(long time) {
        // With times {0, 1000, 2500}, time 1200 matches i = 1. The last time only closes an
        // interval, so fewer than two times or an out-of-range time yields null.
        for (int i = 0; i < this.count - 1; i++) {
            if (time >= this.times[i] && time < this.times[i + 1]) {
                return (this.cues[i] != null) ? this.cues[i].text : null;
            }
        }
        return null;
    }
}
