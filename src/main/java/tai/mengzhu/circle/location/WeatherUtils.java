/*
 * Maps a string weather code to a Chinese description and to a mipmap icon id. Both switches cover
 * the same codes, "0" to "35" plus "53". A code gets a specific text or picture only when it
 * matches a case. Anything else falls to a default: "未知" for the text and R.mipmap.icon_tq_1_yt
 * for the icon. Many codes share one icon while each keeps its own description.
 */
package tai.mengzhu.circle.location;

import com.lodneiw.bcjkw.R;

public class WeatherUtils {

    /**
     * 获取天气类型的描述。
     * 本方法根据传入的天气代码返回相应的天气描述文字，以便用户能够更直观地了解当前的天气状况。
     *
     * @param code 天气代码，用于标识不同的天气类型。
     * @return 返回天气的描述文字，如“晴”、“阴”等。如果天气代码未知，则返回“未知”。
     */
    public static String getWeatherDescription(String code) {
        // Matching is exact string equality, so "01", " 1" or "1.0" reach the default. A null code
        // throws NullPointerException from the String switch before any case is tried.
        switch (code) {
            case "0":
                return "晴";
            case "1":
                return "多云";
            case "2":
                return "阴";
            case "3":
                return "阵雨";
            case "4":
                return "雷阵雨";
            case "5":
                return "雷阵雨并伴有冰雹";
            case "6":
                return "雨夹雪";
            case "7":
                return "小雨";
            case "8":
                return "中雨";
            case "9":
                return "大雨";
            case "10":
                return "暴雨";
            case "11":
                return "大暴雨";
            case "12":
                return "特大暴雨";
            case "13":
                return "阵雪";
            case "14":
                return "小雪";
            case "15":
                return "中雪";
            case "16":
                return "大雪";
            case "17":
                return "暴雪";
            case "18":
                return "雾";
            case "19":
                return "冻雨";
            case "20":
                return "沙尘暴";
            case "21":
                return "小雨-中雨";
            case "22":
                return "中雨-大雨";
            case "23":
                return "大雨-暴雨";
            case "24":
                return "暴雨-大暴雨";
            case "25":
                return "大暴雨-特大暴雨";
            case "26":
                return "小雪-中雪";
            case "27":
                return "中雪-大雪";
            case "28":
                return "大雪-暴雪";
            case "29":
                return "浮尘";
            case "30":
                return "扬沙";
            case "31":
                return "强沙尘暴";
            case "32":
                return "飑";
            case "33":
                return "龙卷风";
            case "34":
                return "弱高吹雪";
            case "35":
                return "轻雾";
            // "53" is the only code above "35", so "36" through "52" return "未知".
            case "53":
                return "霾";
            default:
                return "未知";
        }
    }



    /**
     * 根据天气状况代码获取对应的天气图标。
     * 此方法通过解析传入的天气状况代码，返回相应的天气图标资源ID，以方便在UI中展示天气图标。
     *
     * @param code 天气状况代码，用于标识不同的天气状况。
     * @return 返回对应的天气图标资源ID。
     */
    public static int getWeatherIcon(String code) {
        // The icon starts as R.mipmap.icon_tq_1_yt and is overwritten only on a matching case. It
        // is returned for "2", which has no case of its own, and for any unknown code, e.g.
        // getWeatherIcon("99").
        int weather = R.mipmap.icon_tq_1_yt;

        switch (code) {
            case "0":
                weather = R.mipmap.icon_tq_1_qin;
                break;
            case "1":
                weather = R.mipmap.icon_tq_1_dy;
                break;
            case "3":
                weather = R.mipmap.icon_tq_1_zy;
                break;
            case "4":
                weather = R.mipmap.icon_tq_1_lzy;
                break;
            case "5":
                weather = R.mipmap.icon_tq_1_lzybb;
                break;
            case "6":
                weather = R.mipmap.icon_tq_1_yjx;
                break;
            // Rain of every strength, the ranged rain codes "21" to "25" and "19" all share
            // icon_tq_1_xy. So getWeatherIcon("12") equals getWeatherIcon("7"), though their
            // descriptions differ.
            case "7":
            case "8":
            case "9":
            case "10":
            case "11":
            case "12":
            case "19":
            case "21":
            case "22":
            case "23":
            case "24":
            case "25":
                weather = R.mipmap.icon_tq_1_xy;
                break;
            // Snow codes, single and ranged, share icon_tq_1_xx, while "6" keeps its own icon.
            case "13":
            case "14":
            case "15":
            case "16":
            case "17":
            case "26":
            case "27":
            case "28":
                weather = R.mipmap.icon_tq_1_xx;
                break;
            case "18":
            case "35":
                weather = R.mipmap.icon_tq_1_w;
                break;
            // "20", "29", "30" and "31" share one icon, as do "32" and "33" below.
            case "20":
            case "29":
            case "30":
            case "31":
                weather = R.mipmap.icon_tq_1_scb;
                break;
            case "32":
            case "33":
                weather = R.mipmap.icon_tq_1_ljfjf;
                break;
            case "34":
                weather = R.mipmap.icon_tq_1_rgcx;
                break;
            case "53":
                weather = R.mipmap.icon_tq_1_mai;
                break;
        }

        return weather;
    }
}
