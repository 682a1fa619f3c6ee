/*
 * Fills the settings tab's version label with the installed package's versionName once the
 * fragment's view exists.
 */
package tai.mengzhu.circle.fragment;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lodneiw.bcjkw.R;

import tai.mengzhu.circle.base.BaseFragment;

/**
 * The Mine tab (我的): the app's name and version.
 */
public final class SettingFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void init() {
        try {
            // Asks the package manager for this app's own package. If NameNotFoundException is
            // thrown, setText is skipped and the label keeps its layout text.
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            ((TextView) requireView().findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
