/*
 * Exposes the MultipleTextView attribute array for obtainStyledAttributes, whose entries a view
 * then reads by index.
 */
package tai.mengzhu.circle;

import com.lodneiw.bcjkw.R;

/**
 * Attribute arrays that views read by index. The indices follow the attrs' order in
 * res/values/attrs.xml.
 */
public final class Styleable {
    public static final int[] MultipleTextView = R.styleable.MultipleTextView;

    private Styleable() {
    }
}
