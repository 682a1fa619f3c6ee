// Stand-in for XPopup (com.lxj.xpopup), which is not served: the builder that sets up a custom popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public final class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
        }

        /**
         * Whether a tap on the shade around the popup's content dismisses it (default true).
         */
        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /**
         * Applies this builder's settings to the popup and returns it, ready for show.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            if (dismissOnTouchOutside) {
                popupView.setOnClickListener(v -> popupView.dismiss());
            }
            return popupView;
        }
    }
}
