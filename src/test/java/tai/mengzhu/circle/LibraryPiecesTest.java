/*
 * Exercises single pieces of the app under Robolectric: Anko intent building, SparseViewHolder's
 * view cache, the span layout of MultipleTextView, the chart marker MyMarkNewView, WeatherUtils'
 * code tables, MyCompassView's image matrix and the undispatched coroutine starters. Each test
 * builds its subject directly from the application context held in the context field, so no
 * activity is started. Private helpers at the end build PlanBean rows, read the marker's lines and
 * locate spans in a Spanned. The Block and Recorder types let Java lambdas and objects fill the
 * places where suspend lambdas and continuations go.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.lodneiw.bcjkw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.holder.SparseViewHolder;
import kotlin.Pair;
import kotlin.Result;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.ThreadContextElementKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.intrinsics.Undispatched;
import tai.mengzhu.circle.entity.PlanBean;
import tai.mengzhu.circle.location.WeatherUtils;
import tai.mengzhu.circle.view.*;

/** The library pieces and custom views, each run on its own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void ankoIntentCarriesTypedExtrasAndRefusesOtherTypes() {
        // Int, Long, String, Boolean, int array and null values are all accepted; the null pair
        // still leaves its key in the extras, as the hasExtra check below shows.
        Intent intent = org.jetbrains.anko.internals.AnkoInternals.createIntent(context, MainActivity.class, new Pair[]{
                new Pair<>("int", 1), new Pair<>("long", 2L), new Pair<>("text", "x"),
                new Pair<>("flag", true), new Pair<>("ints", new int[]{3}), new Pair<>("none", null)});
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("int", 0));
        assertEquals(2L, intent.getLongExtra("long", 0));
        assertEquals("x", intent.getStringExtra("text"));
        assertTrue(intent.getBooleanExtra("flag", false));
        assertEquals(3, intent.getIntArrayExtra("ints")[0]);
        assertTrue(intent.hasExtra("none"));

        // A View cannot be held as an intent extra, so createIntent throws AnkoException rather
        // than dropping the pair.
        assertThrows(org.jetbrains.anko.AnkoException.class, () -> org.jetbrains.anko.internals.AnkoInternals.createIntent(context, MainActivity.class,
                new Pair[]{new Pair<>("view", new View(context))}));
    }

    @Test
    public void sparseViewHolderCachesViewsById() {
        SparseViewHolder holder = SparseViewHolder.Factory.create(context, new FrameLayout(context), R.layout.layout_mark_new_view);
        TextView location = holder.getView(R.id.tv_mark_location);
        ((ViewGroup) holder.getRootView()).removeView(location);
        assertSame(location, holder.getView(R.id.tv_mark_location));
        holder.setText(R.id.tv_mark_location, "A");
        assertEquals("A", location.getText().toString());
        // viewPager is not in this layout, so getViewOrNull answers null instead of throwing.
        assertNull(holder.getViewOrNull(R.id.viewPager));
    }

    @Test
    public void multipleTextViewBuildsItsSpansFromAttributesAndSetters() {
        MultipleTextView view = new MultipleTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mtv_prefixText, "P")
                .addAttribute(R.attr.mtv_prefixTextColor, "#FF0000")
                .addAttribute(R.attr.mtv_contentText, "C")
                .addAttribute(R.attr.mtv_contentTextStrikethrough, "true")
                .addAttribute(R.attr.mtv_suffixText, "S")
                .addAttribute(R.attr.mtv_suffixTextSize, "30px")
                .addAttribute(R.attr.mtv_suffixTextStyle, "bold")
                .build());
        // Prefix, content and suffix are joined into one Spanned: P at index 0, C at 1 and S at 2.
        Spanned text = (Spanned) view.getText();
        assertEquals("PCS", text.toString());
        assertEquals(Color.RED, span(text, 0, ForegroundColorSpan.class).getForegroundColor());
        assertEquals("C", covered(text, StrikethroughSpan.class));
        assertEquals(30, span(text, 2, AbsoluteSizeSpan.class).getSize());
        assertEquals(Typeface.BOLD, span(text, 2, StyleSpan.class).getStyle());
        // The prefix carries an explicit normal StyleSpan, not merely no style, since span throws
        // when nothing covers the index.
        assertEquals(Typeface.NORMAL, span(text, 0, StyleSpan.class).getStyle());

        // Clearing the content drops its character, so the suffix moves from index 2 to 1, and the
        // colour set afterwards must still land on it.
        view.setContentText(null);
        view.setSuffixTextColor(Color.BLUE);
        text = (Spanned) view.getText();
        assertEquals("PS", text.toString());
        assertEquals(Color.BLUE, span(text, 1, ForegroundColorSpan.class).getForegroundColor());
    }

    @Test
    public void markerShowsThePointAndItsChangeSinceThePreviousOne() {
        // Points one and two are 3723000 ms apart, which is 1 h 2 min 3 s, hence the 01:02:03
        // duration and a clock time 1:02:03 after the first; the third is 7200000 ms after the
        // start.
        long start = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        List<Entry> entries = Arrays.asList(new Entry(0, 100), new Entry(1, 120.5f), new Entry(2, 90));
        List<PlanBean> plans = Arrays.asList(plan("A", "100", start, "晴"),
                plan("B", "120.5", start + 3723_000, "阴"), plan("C", "90", start + 7200_000, "雨"));
        MyMarkNewView marker = new MyMarkNewView(context, R.layout.layout_mark_new_view, entries, plans);

        marker.refreshContent(entries.get(0), new Highlight(0, 100, 0));
        // The first point has no predecessor, so its change and duration lines hold the
        // placeholder text; the trailing separator belongs to an empty last line.
        assertEquals("A|100M|暂无|2024年01月02日 03:04:05|暂无|晴|", texts(marker));
        TextView change = marker.findViewById(R.id.tv_mark_altitude_change);
        marker.refreshContent(entries.get(1), new Highlight(1, 120.5f, 0));
        // The change is 120.5 minus 100, shown with a plus sign and M, and a rise is coloured
        // FFB84D.
        assertEquals("B|120.5M|+20.5M|2024年01月02日 04:06:08|01:02:03|阴|", texts(marker));
        assertEquals(Color.parseColor("#FFB84D"), change.getCurrentTextColor());
        marker.refreshContent(entries.get(2), new Highlight(2, 90, 0));
        // 90 minus 120.5 gives -30.5; a fall switches the same view's colour to FF7171.
        assertEquals("-30.5M", change.getText().toString());
        assertEquals(Color.parseColor("#FF7171"), change.getCurrentTextColor());
    }

    @Test
    public void weatherCodesGiveTextAndIcon() {
        // Code 40 falls outside the table, so it gets the fallback text and the same icon as code
        // 2.
        String[] codes = {"0", "9", "2", "40"}, texts = {"晴", "大雨", "阴", "未知"};
        int[] icons = {R.mipmap.icon_tq_1_qin, R.mipmap.icon_tq_1_xy, R.mipmap.icon_tq_1_yt, R.mipmap.icon_tq_1_yt};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(texts[i], WeatherUtils.getWeatherDescription(codes[i]));
            assertEquals(icons[i], WeatherUtils.getWeatherIcon(codes[i]));
        }
    }

    @Test
    public void compassTurnsAboutItsCentre() {
        MyCompassView compass = new MyCompassView(context);
        compass.setCompassBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        draw(compass);

        compass.rotateCompass(90);
        float[] points = {50, 25, 0, 0}; // the bitmap's centre and its top left corner
        compass.getImageMatrix().mapPoints(points);
        // The bitmap's centre lands on the view's centre, (400/2, 300/2), and the turn leaves it
        // there.
        assertEquals(200, points[0], 0.01);
        assertEquals(150, points[1], 0.01);
        // scaled by 3 into the centred 300x300 square, the corner is at (50, 75); turned a quarter about the centre
        assertEquals(275, points[2], 0.01);
        // Relative to the centre the corner is at (-150, -75); a clockwise quarter turn in screen
        // coordinates, (x, y) to (-y, x), gives (75, -150), so the corner ends at (275, 0).
        assertEquals(0, points[3], 0.01);

        // an image set as on any ImageView is fitted the same
        MyCompassView plain = new MyCompassView(context);
        plain.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        draw(plain);
        float[] corner = {0, 0};
        plain.getImageMatrix().mapPoints(corner);
        // Unrotated, the corner sits at the margins of the same fit: (400 - 300) / 2 = 50 across
        // and (300 - 150) / 2 = 75 down.
        assertEquals(50, corner[0], 0.01);
        assertEquals(75, corner[1], 0.01);
    }

    private static void draw(MyCompassView compass) {
        // Exact 400x300 specs, a layout and one draw give the view its size and run its drawing
        // before getImageMatrix is read.
        compass.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        compass.layout(0, 0, 400, 300);
        compass.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void undispatchedStartRunsAtOnceInTheCompletionsContext() {
        ThreadLocal<String> local = new ThreadLocal<>();
        Recorder completion = new Recorder(ThreadContextElementKt.asContextElement(local, "installed"));
        Thread caller = Thread.currentThread();
        // The block returns its receiver plus the ThreadLocal only when run on the calling thread.
        // So r:installed proves the block ran at once, on this thread, with the completion's
        // context element installed.
        Undispatched.startCoroutineUndispatched((Block) (receiver, c) -> caller == Thread.currentThread() ? receiver + local.get() : "other thread", "r:", completion);
        assertEquals("r:installed", completion.result);
        // Afterwards the ThreadLocal is back to null, so the element was removed when the block
        // returned.
        assertNull(local.get());

        IllegalStateException failure = new IllegalStateException();
        // An exception from the block is not thrown to the caller but handed to the completion as
        // a failed Result.
        Undispatched.startCoroutineUndispatched((Block) (r, c) -> {
            throw failure;
        }, "r", completion);
        assertSame(failure, ((Result.Failure) completion.result).exception);
    }

    @Test
    public void scopedStartReturnsTheValueOrSuspends() {
        Recorder outer = new Recorder(EmptyCoroutineContext.INSTANCE);
        // A block that returns a value without suspending has that value returned straight to the
        // caller.
        assertEquals("r!", Undispatched.startUndispatchedOrReturn(new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, outer), "r", (Block) (r, c) -> r + "!"));

        ScopeCoroutine<String> coroutine = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, outer);
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // When the block answers COROUTINE_SUSPENDED, the same marker is returned. The later
        // resumeWith on the ScopeCoroutine is then passed on to the outer completion.
        assertSame(suspended, Undispatched.startUndispatchedOrReturn(coroutine, "r", (Block) (r, c) -> suspended));
        coroutine.resumeWith("later");
        assertEquals("later", outer.result);

        IllegalStateException failure = new IllegalStateException();
        // Unlike startCoroutineUndispatched, a failure here is thrown to the caller itself, and it
        // is the very same exception object.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> Undispatched.startUndispatchedOrReturn(
                new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, outer), "r", (Block) (r, c) -> {
                    throw failure;
                })));
    }

    /** A suspend String.() -> String as Kotlin compiles it. */
    private interface Block extends Function2<String, Continuation<? super String>, Object> {
    }

    /** A completion that keeps what it was resumed with. */
    private static final class Recorder implements Continuation<String> {
        private final CoroutineContext context;
        /**
         * Holds the raw value passed to resumeWith: a plain value on success or a Result.Failure
         * box on failure. It stays null until the first resume.
         */
        Object result;

        Recorder(CoroutineContext context) {
            this.context = context;
        }

        /**
         * The undispatched starters install this context around the block; in the first test it
         * carries the ThreadLocal element.
         */
        public CoroutineContext getContext() {
            return context;
        }

        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    /**
     * Fills only the location, altitude, time and weather that the marker's lines show.
     */
    private static PlanBean plan(String location, String altitude, long time, String weather) {
        PlanBean plan = new PlanBean();
        plan.setLocation(location);
        plan.setAltitude(altitude);
        plan.setTimeMillis(time);
        plan.setWeather(weather);
        return plan;
    }

    /** The texts of the marker's lines, in layout order. */
    private static String texts(MyMarkNewView marker) {
        StringBuilder out = new StringBuilder();
        // The marker's first child is taken as the container of its lines; every child is cast to
        // TextView, so a child of another type would throw ClassCastException.
        ViewGroup lines = (ViewGroup) marker.getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) out.append(((TextView) lines.getChildAt(i)).getText()).append('|');
        return out.toString();
    }

    /** The span of the type that is drawn last, so shows, at the character at index. */
    private static <T> T span(Spanned text, int index, Class<T> type) {
        T shown = null;
        // getSpans may also return spans that merely touch the range, so the bounds are checked
        // again. Among the spans that do cover the index, the last one returned wins.
        for (T span : text.getSpans(index, index + 1, type)) {
            if (text.getSpanStart(span) <= index && index < text.getSpanEnd(span)) shown = span;
        }
        if (shown == null) throw new AssertionError("no " + type.getSimpleName() + " at " + index);
        return shown;
    }

    /** The characters that non-empty spans of the type cover. */
    private static String covered(Spanned text, Class<?> type) {
        StringBuilder out = new StringBuilder();
        // Spans are appended in the order getSpans returns them, so two spans over the same text
        // would repeat it.
        for (Object span : text.getSpans(0, text.length(), type)) {
            out.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return out.toString();
    }
}
