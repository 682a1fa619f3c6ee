/*
 * Retrofit client for the weather query. create builds a fresh Retrofit instance with a Gson
 * converter. queryWeather maps its eight string arguments to query parameters of one GET request,
 * and the JSON answer is read into XmWeatherModel.
 */
package tai.mengzhu.circle.api;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import tai.mengzhu.circle.entity.ApiConfig;
import tai.mengzhu.circle.entity.XmWeatherModel;

public interface WeatherService {

    /** A new client for the weather API, its host taken through ApiConfig.host. */
    static WeatherService create() {
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.host("https://weatherapi.market.xiaomi.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WeatherService.class);
    }

    /**
     * Each argument becomes one query parameter of the same name, and Retrofit leaves out a
     * parameter whose value is null. The request is only sent when the returned Call is executed
     * or enqueued.
     */
    @GET("wtr-v3/weather/all")
    Call<XmWeatherModel> queryWeather(@Query("latitude") String latitude,
                                      @Query("longitude") String longitude,
                                      @Query("locationKey") String locationKey,
                                      @Query("days") String days,
                                      @Query("appKey") String appKey,
                                      @Query("sign") String sign,
                                      @Query("isGlobal") String isGlobal,
                                      @Query("locale") String locale);
}
