/*
 * Opens MainActivity the way a user reaches its third tab, and gives tests the fragments and
 * WebViews behind that tab. The constructor builds and resumes the activity, selects tab 2, runs
 * the main looper, and only then looks up FootFragment. child searches that fragment's own
 * children, so it works only after construction. The static helpers read and click dialogs and
 * view trees by their shown text, and advance the shared main looper by a fixed half second.
 */
package tai.mengzhu.circle.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tai.mengzhu.circle.MainActivity;

/** The 足迹 tab of MainActivity, as the user opens it, and what its pages show. */
public final class FootTab {
    final MainActivity activity;
    final FootFragment foot;

    FootTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) activity.findViewById(R.id.tabSegment)).selectTab(2);
        // Runs the work that the tab switch posted, so the fragments it commits are in the
        // manager's list before the lookup below.
        idle();
        foot = (FootFragment) page(activity.getSupportFragmentManager().getFragments(), FootFragment.class);
    }

    <T extends Fragment> T child(Class<T> type) {
        return page(foot.getChildFragmentManager().getFragments(), type);
    }

    static ShadowWebView web(Fragment page) {
        return shadowOf((WebView) page.requireView().findViewById(R.id.webView));
    }

    /** Runs what the main looper has due within the next half second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Every text the latest dialog shows, joined by "|". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown yet, this returns an empty string. Otherwise texts are collected
        // depth first and each one is followed by '|'; a dialog showing 提示 then 确定 gives "提示|确定|".
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Clicks the view showing text in the latest dialog. */
    public static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        idle();
    }

    /** Clicks the view under root that shows text. */
    public static boolean click(View view, String text) {
        // Only exact text matches. If a matching view's performClick returns false, the search
        // goes on: the parent loop moves to later siblings, and only a click that reports true
        // ends the walk.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static <T> T page(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) if (type.isInstance(fragment)) return type.cast(fragment);
        // Fails the calling test with the missing type's simple name instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
