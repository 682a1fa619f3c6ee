/*
 * Looks up each of the four PicSaveDialog buttons by id inside the given view and assigns it to
 * the matching public field; findRequiredViewAsType throws if an id is missing or the view has
 * another type.
 */
package tai.mengzhu.circle.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

public class PicSaveDialog_ViewBinding implements Unbinder {
  public PicSaveDialog_ViewBinding(PicSaveDialog target, View source) {
    target.btn_hd = Utils.findRequiredViewAsType(source, R.id.btn_hd, "field 'btn_hd'", QMUIAlphaImageButton.class);
    target.btn_mark = Utils.findRequiredViewAsType(source, R.id.btn_mark, "field 'btn_mark'", QMUIAlphaImageButton.class);
    target.btn_vip = Utils.findRequiredViewAsType(source, R.id.btn_vip, "field 'btn_vip'", QMUIAlphaTextView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", QMUIAlphaTextView.class);
  }

  /**
   * Nothing is released here, so the fields keep their views.
   */
  @Override
  public void unbind() {
  }
}
