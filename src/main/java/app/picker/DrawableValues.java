/*
 * Collects the picker's drawable resource ids under short names. The values are ids, so a view
 * must load them, for example with setImageResource or setBackgroundResource.
 */
package app.picker;

import com.lodneiw.bcjkw.R;

/**
 * The picker's drawable resources, each the R drawable it names.
 */
public final class DrawableValues {
    public static final int numOvalBackground = R.drawable.picker_num_oval_circle;
    public static final int stateCurrent = R.drawable.picker_state_current;
    public static final int stateNormal = R.drawable.picker_state_normal;
    public static final int playing = R.drawable.picker_playing;
    public static final int idle = R.drawable.picker_idle;

    private DrawableValues() {
    }
}
