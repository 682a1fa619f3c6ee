/*
 * Checks MainActivity's main screen under Robolectric: the five tabs of the QMUITabSegment, and
 * the page the QMUIViewPager shows for each. It also checks which pages report themselves visible,
 * the version text on the last page and the emptying of the ad container. Every test gets a
 * freshly set-up activity in setUp and destroys it in tearDown.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import tai.mengzhu.circle.bus.event.ClearEvent;
import tai.mengzhu.circle.fragment.*;

/** The start (tabs, pages, visibility, ad container) and the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        StandIn.server(); // destroying MainActivity creates the OSS deleter, which must point at the stand-in
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void eachTabShowsItsPageAndOnlyThatPageIsVisible() throws Exception {
        QMUITabSegment tabs = activity.findViewById(R.id.tabSegment);
        QMUIViewPager pager = activity.findViewById(R.id.viewPager);
        String[] names = {"首页", "相机", "足迹", "工具", "我的"};
        Class<?>[] pages = {MeasureFragment.class, CameraFragment.class, FootFragment.class, ToolFragment.class, SettingFragment.class};
        assertEquals(5, tabs.getTabCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // selectFirstFragment
        assertTrue(activity.getCurrentFragment() instanceof MeasureFragment);
        assertEquals(true, visible(MeasureFragment.class));
        assertEquals(false, visible(CameraFragment.class));

        // Tabs are visited out of order and the loop ends on the first, so each switch starts from
        // a different page.
        for (int i : new int[]{1, 2, 4, 3, 0}) {
            // The tab views are taken from the segment's first child, and each is tapped with a
            // real touch sequence.
            ViewGroup tabViews = (ViewGroup) tabs.getChildAt(0);
            tap(tabViews.getChildAt(i));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], tabs.getTab(i).getText().toString());
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(activity.getCurrentFragment()));
            assertTrue(activity.getCurrentFragment().isVisible());
            // Only the first two pages' visible flags are checked: each must be true exactly when
            // its page is the one just selected.
            assertEquals(i == 0, visible(MeasureFragment.class));
            assertEquals(i == 1, visible(CameraFragment.class));
        }
        View mine = fragment(SettingFragment.class).requireView();
        assertEquals("版本 1.0", ((TextView) mine.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void adContainerIsEmptiedOnResumeAndOnClearEvent() {
        FrameLayout ads = (FrameLayout) activity.findViewCached(R.id.adContainer);
        ads.addView(new View(activity));
        // A pause and resume alone must empty the container.
        controller.pause().resume();
        assertEquals(0, ads.getChildCount());

        ads.addView(new View(activity));
        // No looper idling follows the post, so the container must be emptied while post runs.
        EventBus.getDefault().post(new ClearEvent());
        assertEquals(0, ads.getChildCount());
    }

    private static void tap(View view) {
        // Down and up at the view's centre, 50 ms apart and dispatched to the view itself, so the
        // tap goes through its touch handling.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Fragment fragment(Class<?> type) {
        // Returns the first fragment of the type in the support fragment manager and fails the
        // test when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The page's own record of the last onVisibilityChanged call. */
    private boolean visible(Class<?> type) throws Exception {
        // Read by reflection, so each page class checked must declare a boolean field named
        // visible.
        Field field = type.getDeclaredField("visible");
        field.setAccessible(true);
        return field.getBoolean(fragment(type));
    }
}
