/*
 * Walks a view tree depth-first to find the first TextView whose text equals a string. It then
 * clicks that view, or the nearest ancestor that has a click listener.
 */
package tai.mengzhu.circle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown text in a view tree and clicks it, as a user would. */
public final class Views {
    private Views() {
    }

    /** Clicks the view showing this text, or its nearest ancestor that listens for clicks. */
    public static void click(View root, String text) {
        View found = find(root, text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /** The first view in the tree showing this text, or null. */
    public static View find(View view, String text) {
        // contentEquals compares characters with any CharSequence, so styled or spanned text
        // matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
