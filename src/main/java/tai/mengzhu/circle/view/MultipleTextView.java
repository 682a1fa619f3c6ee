/*
 * A TextView that shows up to three pieces of text, prefix, content and suffix, each with its own
 * color, background, pixel size, style, strikethrough and underline. Values come from XML
 * attributes in the constructor or from setters. Every change rebuilds the whole spanned text in
 * rebuildText and passes it to setText. Null or empty parts are left out, and the pieces are
 * joined in prefix, content, suffix order.
 */
package tai.mengzhu.circle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import tai.mengzhu.circle.Styleable;

@SuppressLint("AppCompatCustomView")
public class MultipleTextView extends TextView {

    /**
     * Each property comes in three fields, one per part. rebuildText reads all of them on every
     * call, so these fields are the only source of the displayed styling.
     */
    private String prefixText, contentText, suffixText;
    private int prefixTextColor, contentTextColor, suffixTextColor;
    private int prefixBgColor, contentBgColor, suffixBgColor;
    private float prefixTextSize, contentTextSize, suffixTextSize;
    private int prefixTextStyle, contentTextStyle, suffixTextStyle;
    private boolean prefixTextStrikethrough, contentTextStrikethrough, suffixTextStrikethrough;
    private boolean prefixTextUnderline, contentTextUnderline, suffixTextUnderline;
    /**
     * Reassigned for each non-empty part, so after a rebuild it holds the foreground span of the
     * last part built.
     */
    private ForegroundColorSpan colorSpan;
    /**
     * Replaced by a new builder on every rebuild and emptied after setText.
     */
    private SpannableStringBuilder spannableBuilder;

    public MultipleTextView(Context context) {
        this(context, null);
    }

    public MultipleTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView styling when no style is
        // given.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MultipleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position in the Styleable.MultipleTextView array, so the indexes
        // below must follow that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MultipleTextView);

        prefixText = typedArray.getString(8);
        contentText = typedArray.getString(1);
        suffixText = typedArray.getString(15);

        // An unset color falls back to the view's current text color, which already reflects any
        // text color applied by the super constructor. Backgrounds default to transparent.
        prefixTextColor = typedArray.getColor(9, getCurrentTextColor());
        contentTextColor = typedArray.getColor(2, getCurrentTextColor());
        suffixTextColor = typedArray.getColor(16, getCurrentTextColor());

        prefixBgColor = typedArray.getColor(7, Color.TRANSPARENT);
        contentBgColor = typedArray.getColor(0, Color.TRANSPARENT);
        suffixBgColor = typedArray.getColor(14, Color.TRANSPARENT);

        // getDimension returns pixels and defaults to the view's own text size. The value is
        // truncated to an int later for AbsoluteSizeSpan.
        prefixTextSize = typedArray.getDimension(10, getTextSize());
        contentTextSize = typedArray.getDimension(3, getTextSize());
        suffixTextSize = typedArray.getDimension(17, getTextSize());

        // Style values are Typeface constants passed straight to StyleSpan, NORMAL by default.
        prefixTextStyle = typedArray.getInt(12, Typeface.NORMAL);
        contentTextStyle = typedArray.getInt(5, Typeface.NORMAL);
        suffixTextStyle = typedArray.getInt(19, Typeface.NORMAL);

        prefixTextStrikethrough = typedArray.getBoolean(11, false);
        contentTextStrikethrough = typedArray.getBoolean(4, false);
        suffixTextStrikethrough = typedArray.getBoolean(18, false);

        prefixTextUnderline = typedArray.getBoolean(13, false);
        contentTextUnderline = typedArray.getBoolean(6, false);
        suffixTextUnderline = typedArray.getBoolean(20, false);

        // The array is recycled once every value has been copied into fields; rebuildText reads
        // only fields.
        typedArray.recycle();

        // Without this call, text given in XML would not appear until a setter runs.
        rebuildText();
    }

    /**
     * Builds one spanned string. For prefix "¥", content "99" and an empty suffix, the result is
     * "¥99": "¥" carries the prefix spans over 0–1, and "99" the content spans over 1–3 after
     * appending.
     */
    private void rebuildText() {
        spannableBuilder = new SpannableStringBuilder();
        // prefix
        if (!TextUtils.isEmpty(prefixText)) {
            SpannableString spannableString = new SpannableString(prefixText);
            spannableString.setSpan((colorSpan = new ForegroundColorSpan(prefixTextColor)), 0, prefixText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(prefixBgColor), 0, prefixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The cast drops the fraction, so 14.7px becomes 14px.
            spannableString.setSpan(new AbsoluteSizeSpan((int) prefixTextSize), 0, prefixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(prefixTextStyle), 0, prefixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When the flag is off, the span's end is 0, so it covers no characters and nothing is
            // struck through. The underline below works the same way.
            spannableString.setSpan(new StrikethroughSpan(), 0, prefixTextStrikethrough ? prefixText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), 0, prefixTextUnderline ? prefixText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(spannableString);
        }

        // content
        if (!TextUtils.isEmpty(contentText)) {
            SpannableString spannableString = new SpannableString(contentText);
            spannableString.setSpan((colorSpan = new ForegroundColorSpan(contentTextColor)), 0, contentText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(contentBgColor), 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) contentTextSize), 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(contentTextStyle), 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StrikethroughSpan(), 0, contentTextStrikethrough ? contentText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), 0, contentTextUnderline ? contentText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(spannableString);
        }

        // suffix
        if (!TextUtils.isEmpty(suffixText)) {
            SpannableString spannableString = new SpannableString(suffixText);
            spannableString.setSpan((colorSpan = new ForegroundColorSpan(suffixTextColor)), 0, suffixText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(suffixBgColor), 0, suffixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) suffixTextSize), 0, suffixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(suffixTextStyle), 0, suffixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StrikethroughSpan(), 0, suffixTextStrikethrough ? suffixText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), 0, suffixTextUnderline ? suffixText.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each part is appended after the earlier ones, so its spans shift by the total length
            // of the parts before it.
            spannableBuilder.append(spannableString);
        }

        setText(spannableBuilder);
        spannableBuilder.clear();
    }

    public String getContentText() {
        return contentText;
    }

    public String getPrefixText() {
        return prefixText;
    }

    public String getSuffixText() {
        return suffixText;
    }

    /**
     * Each setter stores one field and calls rebuildText, so setting several properties in a row
     * rebuilds the text once per call.
     */
    public void setContentBgColor(int contentBgColor) {
        this.contentBgColor = contentBgColor;
        rebuildText();
    }

    /**
     * Passing null or "" removes the content part from the text rather than showing an empty span.
     */
    public void setContentText(String contentText) {
        this.contentText = contentText;
        rebuildText();
    }

    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
        rebuildText();
    }

    /**
     * Size setters take whole pixels, not sp, and store them in the same field that getDimension
     * filled.
     */
    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        rebuildText();
    }

    public void setContentTextStrikethrough(boolean contentTextStrikethrough) {
        this.contentTextStrikethrough = contentTextStrikethrough;
        rebuildText();
    }

    public void setContentTextStyle(int contentTextStyle) {
        this.contentTextStyle = contentTextStyle;
        rebuildText();
    }

    public void setContentTextUnderline(boolean contentTextUnderline) {
        this.contentTextUnderline = contentTextUnderline;
        rebuildText();
    }

    public void setPrefixBgColor(int prefixBgColor) {
        this.prefixBgColor = prefixBgColor;
        rebuildText();
    }

    /**
     * Same rule as setContentText: null or "" drops the prefix.
     */
    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        rebuildText();
    }

    public void setPrefixTextColor(int prefixTextColor) {
        this.prefixTextColor = prefixTextColor;
        rebuildText();
    }

    /**
     * Whole pixels, as for the content size.
     */
    public void setPrefixTextSize(int prefixTextSize) {
        this.prefixTextSize = prefixTextSize;
        rebuildText();
    }

    public void setPrefixTextStrikethrough(boolean prefixTextStrikethrough) {
        this.prefixTextStrikethrough = prefixTextStrikethrough;
        rebuildText();
    }

    public void setPrefixTextStyle(int prefixTextStyle) {
        this.prefixTextStyle = prefixTextStyle;
        rebuildText();
    }

    public void setPrefixTextUnderline(boolean prefixTextUnderline) {
        this.prefixTextUnderline = prefixTextUnderline;
        rebuildText();
    }

    public void setSuffixBgColor(int suffixBgColor) {
        this.suffixBgColor = suffixBgColor;
        rebuildText();
    }

    /**
     * Null or "" drops the suffix from the joined text.
     */
    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        rebuildText();
    }

    public void setSuffixTextColor(int suffixTextColor) {
        this.suffixTextColor = suffixTextColor;
        rebuildText();
    }

    /**
     * Whole pixels, as for the content size.
     */
    public void setSuffixTextSize(int suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        rebuildText();
    }

    public void setSuffixTextStrikethrough(boolean suffixTextStrikethrough) {
        this.suffixTextStrikethrough = suffixTextStrikethrough;
        rebuildText();
    }

    public void setSuffixTextStyle(int suffixTextStyle) {
        this.suffixTextStyle = suffixTextStyle;
        rebuildText();
    }

    public void setSuffixTextUnderline(boolean suffixTextUnderline) {
        this.suffixTextUnderline = suffixTextUnderline;
        rebuildText();
    }

}
