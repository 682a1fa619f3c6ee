/*
 * Finds each of the five SySelectDialog views by id inside the given view (the close button, the
 * three tab labels and the grid) and stores it in the matching public field;
 * findRequiredViewAsType throws if an id is missing or the view has another type.
 */
package tai.mengzhu.circle.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

public class SySelectDialog_ViewBinding implements Unbinder {
  public SySelectDialog_ViewBinding(SySelectDialog target, View source) {
    target.icon_close = Utils.findRequiredViewAsType(source, R.id.icon_close, "field 'icon_close'", QMUIAlphaImageButton.class);
    target.btn_least = Utils.findRequiredViewAsType(source, R.id.btn_least, "field 'btn_least'", QMUIAlphaTextView.class);
    target.btn_tong = Utils.findRequiredViewAsType(source, R.id.btn_tong, "field 'btn_tong'", QMUIAlphaTextView.class);
    target.btn_temp = Utils.findRequiredViewAsType(source, R.id.btn_temp, "field 'btn_temp'", QMUIAlphaTextView.class);
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
  }

  /**
   * Empty, so the fields keep their views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
