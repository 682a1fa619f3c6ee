// Stand-in for pickmedialib's LoadingView (com.quexin.pickmedialib), which is not served: a cover
// that shows loading, or a prompt with a button (e.g. to ask for a permission), and can be hidden.
package com.quexin.pickmedialib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView tip;
    private final Button btn;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        progress = new ProgressBar(context);
        tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setVisibility(GONE);
        btn = new Button(context);
        btn.setVisibility(GONE);
        column.addView(progress);
        column.addView(tip);
        column.addView(btn);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the prompt tip with a button labelled btnText instead of the loading progress.
     */
    public void showTip(String tip, String btnText) {
        progress.setVisibility(GONE);
        this.tip.setText(tip);
        this.tip.setVisibility(VISIBLE);
        btn.setText(btnText);
        btn.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the prompt tip with the button labelled "去授权".
     */
    public void showPermissionTip(String tip) {
        showTip(tip, "去授权");
    }

    /**
     * Hides the whole view: the content below it is ready.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        btn.setOnClickListener(listener);
    }

    public void setProgressColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setTipColor(int color) {
        tip.setTextColor(color);
    }

    public void setPermissionBtnColor(int color) {
        btn.setTextColor(color);
    }
}
