/*
 * Chart marker that fills six text views with data about the matching record when a point is
 * highlighted. entries and data are parallel lists: the position of the highlighted Entry in
 * entries selects the PlanBean at the same position. The previous PlanBean supplies the altitude
 * change and the time gap.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.lodneiw.bcjkw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tai.mengzhu.circle.entity.PlanBean;
import tai.mengzhu.circle.location.DateFormatter;

public final class MyMarkNewView extends MarkerView {

    private final Context mContext;
    /**
     * Must hold at least as many items as entries, in the same order, or data.get(index) throws.
     */
    private final List<PlanBean> data;
    private TextView locationText, altitudeText, altitudeChangeText, timeText, durationText, weatherText;
    private final List<Entry> entries;

    public MyMarkNewView(Context context, int layoutResource, List<Entry> entries, List<PlanBean> data) {
        super(context, layoutResource);
        this.mContext = context;
        this.entries = entries;
        this.data = data;
        locationText = findViewById(R.id.tv_mark_location);
        altitudeText = findViewById(R.id.tv_mark_altitude);
        altitudeChangeText = findViewById(R.id.tv_mark_altitude_change);
        timeText = findViewById(R.id.tv_mark_time);
        durationText = findViewById(R.id.tv_mark_duration);
        weatherText = findViewById(R.id.tv_mark_weather);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // 如果e存在于entry中，则设置对应的文本
        if (entries.contains(e)) {
            // indexOf returns the first equal entry, so duplicate entries all show the first
            // matching record.
            int index = entries.indexOf(e);
            // 设置位置文本
            if (locationText != null) {
                locationText.setText(String.valueOf(data.get(index).getLocation()));
            }
            // 设置海拔文本
            if (altitudeText != null) altitudeText.setText(data.get(index).getAltitude() + "M");
            // 设置海拔变化文本
            try {
                if (index > 0) {
                    // Altitudes are strings parsed as doubles. 120.5 after 100 gives 20.5, shown
                    // as "+20.5M" in orange; 97 after 100 gives -3.0, shown as "-3.0M" in red.
                    double num = Double.parseDouble(data.get(index).getAltitude()) - Double.parseDouble(data.get(index - 1).getAltitude());
                    if (num >= 0) {
                        if (altitudeChangeText != null) {
                            altitudeChangeText.setText("+" + num + "M");
                        }
                        if (altitudeChangeText != null) {
                            altitudeChangeText.setTextColor(Color.parseColor("#FFB84D"));
                        }
                    } else {
                        if (altitudeChangeText != null) {
                            altitudeChangeText.setText("-" + Math.abs(num) + "M");
                        }
                        if (altitudeChangeText != null) {
                            altitudeChangeText.setTextColor(Color.parseColor("#FF7171"));
                        }
                    }
                } else {
                    // The first record has no predecessor, so "暂无" is shown in white.
                    if (altitudeChangeText != null) {
                        altitudeChangeText.setText("暂无");
                    }
                    if (altitudeChangeText != null) {
                        altitudeChangeText.setTextColor(Color.WHITE);
                    }
                }
            } catch (Exception exception) {
                // A null or non-numeric altitude in either record makes parsing throw, and the
                // change then shows "--" in white.
                exception.printStackTrace();
                if (altitudeChangeText != null) {
                    altitudeChangeText.setText("--");
                }
                if (altitudeChangeText != null) {
                    altitudeChangeText.setTextColor(Color.WHITE);
                }
            }
            // 设置时间文本
            if (timeText != null) {
                timeText.setText(String.valueOf(DateFormatter.format(new Date(data.get(index).getTimeMillis()), "yyyy年MM月dd日 HH:mm:ss")));
            }
            // 设置时间差文本
            if (index > 0) {
                // The gap in milliseconds is formatted as if it were a Date. So 90000 ms reads
                // "00:01:30" when the formatter's zone has no offset, and HH wraps every 24 hours.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
                if (durationText != null)
                    durationText.setText(String.valueOf(sdf.format(new Date(data.get(index).getTimeMillis() - data.get(index - 1).getTimeMillis()))));
            } else {
                if (durationText != null) durationText.setText("暂无");
            }
            // 设置天气文本
            if (weatherText != null) weatherText.setText(String.valueOf(data.get(index).getWeather()));
        }
        // Runs for every highlight, including entries not in the list, which keep the previous
        // texts. The base method then measures and lays out the marker with its new text.
        super.refreshContent(e, highlight); // 调用父类的refreshContent方法
    }

    public final List<PlanBean> getData() {
        return data;
    }

    public final List<Entry> getEntries() {
        return entries;
    }

    public final Context getMContext() {
        return mContext;
    }
}
