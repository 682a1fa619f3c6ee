/*
 * Shows the current and feels-like temperature for one chosen city and lets the user pick another
 * city. init restores the province, city and city code from the "weather_radar" preferences,
 * falling back to the field defaults, and then fetches the weather. A city picked in the picker
 * goes to saveCityAndRefresh, which looks up its code, stores all three values and fetches again.
 * Responses arrive in a Retrofit callback, which hands the parsed model to showWeather to fill the
 * cached views.
 */
package tai.mengzhu.circle.activty;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.api.WeatherService;
import tai.mengzhu.circle.entity.XmWeatherModel;
import tai.mengzhu.circle.location.CityCodeUtils;
import tai.mengzhu.circle.location.SpHelper;
import tai.mengzhu.circle.view.VProgressView;

public final class SswdJdkjfdActivity extends BaseActivity {
    /**
     * These defaults apply until a city has been saved; init replaces all three with the stored
     * values when they exist.
     */
    private String cityNum = "101010100";
    private String province = "北京";
    private String city = "北京";
    private SpHelper spUtils;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sswd;
    }


    @Override
    protected void postInit() {
        // The city picker opens after the ad that a tap on the city shows. Posting on tv_city runs
        // it after the current UI pass.
        super.postInit();
        ((TextView) findViewCached(ViewIds.tv_city)).post(() -> showCityPicker());
    }

    /**
     * Looks a view up once and reuses it afterwards; only non-null results are cached, so an id
     * missing from the layout is searched again on every call.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void init() {
        ((VProgressView) findViewCached(ViewIds.vp_current)).setMaxCount(60);
        spUtils = new SpHelper(mContext, "weather_radar");
        province = spUtils.getString("weather_province", province);
        cityNum = spUtils.getString("weather_city_num", cityNum);
        city = spUtils.getString("weather_city", city);
        ((TextView) findViewCached(ViewIds.tv_city)).setText(city);
        requestWeather();


        ((TextView) findViewCached(ViewIds.tv_city)).setOnClickListener(this::onCityClick);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.topbar_left_button)).setOnClickListener(view -> finish());
    }


    private void onCityClick(View view) {
        showAd();
    }

    private void saveCityAndRefresh() {
        String cityNumQ = CityCodeUtils.getCityCode(city);
        // TextUtils.isEmpty also covers a null result. When the city has no code, nothing is
        // stored and no request is made, so the previous weather stays on screen.
        if (!TextUtils.isEmpty(cityNumQ)) {
            cityNum = cityNumQ;
            spUtils.putString("weather_province", province);
            spUtils.putString("weather_city_num", cityNum);
            spUtils.putString("weather_city", city);
            requestWeather();
        }
    }


    private void showWeather(XmWeatherModel xmWeatherModel) {
        XmWeatherModel.CurrentModel.TemperatureModel temperatureModel = xmWeatherModel.getCurrent().getTemperature();
        XmWeatherModel.FeelsLikeModel feelsLikeModel = xmWeatherModel.getCurrent().getFeelsLike();
        XmWeatherModel.AqiModel aqiModel = xmWeatherModel.getAqi();
        Log.d("MainActivity.TAG", "aqiModel: " + aqiModel);
        Log.d("MainActivity.TAG", "co: " + aqiModel.getCo());
        // The feels-like unit is appended to both labels; the temperature's own unit is never
        // read.
        String unit = feelsLikeModel.getUnit();
        String value = feelsLikeModel.getValue();
        // value1 is the current temperature and must parse as a float for the bar update below; a
        // reading of -5 puts the bar at 15.
        String value1 = temperatureModel.getValue();
        ((TextView) findViewCached(ViewIds.tv_cw)).setText(value1 + unit);
        ((TextView) findViewCached(ViewIds.tv_tg)).setText(value + unit);
        ((VProgressView) findViewCached(ViewIds.vp_current)).setCurrentCount(Float.parseFloat(value1) + 20);
        ((TextView) findViewCached(ViewIds.tv_city)).setText(city);

        Log.d("MainActivity.TAG", "unit: " + unit);
        Log.d("MainActivity.TAG", "unit: " + value);
    }

    // 获取天气数据
    private void requestWeather() {
        WeatherService weatherService = WeatherService.create();
        // The location parameter is the city code with a "weathercn:" prefix, so the default code
        // becomes "weathercn:101010100".
        String string = "weathercn:" + cityNum;
        Call<XmWeatherModel> call = weatherService.queryWeather("0", "0", string, "1", "APP_KEY_PLACEHOLDER", "SIGN_PLACEHOLDER", "false", "zh_cn");

        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so they can update views and show toasts directly.
        call.enqueue(new Callback<XmWeatherModel>() {
            @Override
            public void onResponse(Call<XmWeatherModel> call, Response<XmWeatherModel> response) {
                Log.i("", "response =" + response);
                if (response.isSuccessful()) {
                    XmWeatherModel xmWeatherModel = response.body();
                    showWeather(xmWeatherModel);
                } else {
                    Toast.makeText(mContext, "天气查询错误！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<XmWeatherModel> call, Throwable t) {
                // Network and parsing failures land here and show the same toast as an error
                // status.
                t.printStackTrace();
                Toast.makeText(mContext, "天气查询错误！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 城市选择器
     */
    private void showCityPicker() {
        AddressPicker cityPicker = new AddressPicker(mContext);
        cityPicker.setAddressMode(1);
        cityPicker.setOnAddressPickedListener((province1, city1, district) -> {
            // A null city means the pick has no city level; the message is shown on tv_city and
            // the stored choice is left unchanged.
            if (city1 != null) {
                province = province1.getName();
                city = city1.getName();
                // The fields are set first because saveCityAndRefresh looks up the code from city
                // and stores province and city as they are at this point.
                saveCityAndRefresh();
            } else {
                showMessage(((TextView) findViewCached(ViewIds.tv_city)), "暂不支持该地区查询");
            }

        });
        cityPicker.show();

    }

}
