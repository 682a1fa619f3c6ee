/*
 * A dialog whose layout is built in code: a title, three NumberPickers side by side, and cancel
 * and confirm buttons. onCreate reads the district tree from assets and fills the province column,
 * then the columns cascade. Changing the province refills the cities and districts, changing the
 * city refills the districts, and each refilled column goes back to its first entry. On confirm,
 * the pickers' current indices are resolved back through the JSON to build the path.
 */
package tai.mengzhu.circle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Picks a province, a city and a district from assets/district.json (provinces → cities →
 * districts, each district with a cityCode and its centre lat/lng). 确定 hands the listener the
 * names joined by "/", e.g. "浙江省/杭州市/西湖区"; the map page looks the district up by that path.
 */
public class DistrictPicker extends Dialog {
    /**
     * Set in onCreate. cities(), districts() and selectedPath() read it, so none of them may run
     * before the dialog is created.
     */
    private JSONArray provinces;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final NumberPicker districtPicker;
    private DistrictPickerListener listener;

    public DistrictPicker(Context context) {
        super(context);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        districtPicker = new NumberPicker(context);
    }

    public void setDistrictPickerListener(DistrictPickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        provinces = readDistricts(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not dp.
        root.setPadding(32, 32, 32, 16);

        TextView title = new TextView(context);
        title.setText("选择城市");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        LinearLayout pickers = new LinearLayout(context);
        for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
            // Blocking descendant focus stops the picker's text field from taking focus and
            // raising the keyboard, so values can only be scrolled.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // A width of 0 with weight 1 gives the three columns equal shares of the row.
            pickers.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(pickers);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            // The dialog closes before the listener runs, and selectedPath still reads the
            // pickers' values after dismiss.
            dismiss();
            if (listener != null) listener.onDistrictResult(selectedPath());
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);

        // The province column must hold its values before fillCities reads its current index
        // through cities().
        fill(provincePicker, provinces);
        fillCities();
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities());
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> fill(districtPicker, districts()));
    }

    private void fillCities() {
        fill(cityPicker, cities());
        fill(districtPicker, districts());
    }

    private JSONArray cities() {
        // Resolves the selected province's city list from the current index. Every province in the
        // asset needs a cities array and every city needs a districts array, because the chained
        // calls use them directly.
        return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("cities");
    }

    private JSONArray districts() {
        return cities().optJSONObject(cityPicker.getValue()).optJSONArray("districts");
    }

    /** Shows the names of items, the first one selected. */
    private static void fill(NumberPicker picker, JSONArray items) {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) names[i] = items.optJSONObject(i).optString("name");
        // The old names go first, or a shorter list would not fit the old range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // The maximum is the last index, so a list of 3 names spans 0..2.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Resetting to 0 means a province change always starts at its first city and first
        // district.
        picker.setValue(0);
        // Without wrapping, the wheel stops at both ends instead of looping.
        picker.setWrapSelectorWheel(false);
    }

    private String selectedPath() {
        // cities() and districts() are recomputed from the current values, so the path always
        // matches the columns on screen.
        return provinces.optJSONObject(provincePicker.getValue()).optString("name") + "/"
                + cities().optJSONObject(cityPicker.getValue()).optString("name") + "/"
                + districts().optJSONObject(districtPicker.getValue()).optString("name");
    }

    private static JSONArray readDistricts(Context context) {
        try (InputStream in = context.getAssets().open("district.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole asset into memory in 4 KB chunks, because JSONArray parses from the
            // complete text.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // Decoding the bytes as UTF-8 keeps the Chinese names intact.
            return new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException | JSONException e) {
            // A missing or malformed asset makes onCreate throw rather than show empty columns.
            throw new IllegalStateException("assets/district.json", e);
        }
    }

    public interface DistrictPickerListener {
        void onDistrictResult(String result);
    }
}
