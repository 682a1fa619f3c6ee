package tai.mengzhu.circle.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import tai.mengzhu.circle.entity.XmWeatherModel;

public interface WeatherService {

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
