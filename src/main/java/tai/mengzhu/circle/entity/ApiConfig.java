/*
 * Holds the server base address, result codes and endpoint paths as constants. It also has one
 * helper, host, that can point an absolute URL at another host named by a system property.
 */
package tai.mengzhu.circle.entity;

public class ApiConfig {
    /**
     * Ends with a slash, while the relative endpoint constants below have no leading slash, so
     * joining baseUrl with one of them yields exactly one slash between them.
     */
    public static final String baseUrl = "https://203.0.113.10/m/";

    public static final int USERCHANGEINFOCODE = -1;
    public static final int USEREXISTCODE = 1;
    public static final int SUCCESSCODE = 200;

    public static final String register ="api/doRegisterOnNew";

    public static final String login ="api/doLoginOnNew";
    @Deprecated
    public static final String updateVipTimes ="api/login/updateVipTimes";

    public static final String delAccount ="api/delAccount";

    public static final String modifyPw ="api/updatePswOnNew";
    public static final String queryConfigByKey ="api/queryConfigByKey";

    public static final String queryVipPriceByKey ="api/queryVipPriceByKey";

    public static final String queryAdIdByPackage ="api/queryAdIdByPackage";

    public static final String userIsVip ="api/userIsVip";
    public static final String modifyVip ="api/updateVip";


    public static final String appIsRenew ="api/appIsRenew";


    public  static  final  String getRecordDataOnPage="api/altitudeRecord/getRecordDataOnPage"; //轨迹跟随记录
    public  static  final  String addRecordData="api/altitudeRecord/addRecordData"; //轨迹跟随记录
    public  static  final  String deleteRecordData="api/altitudeRecord/deleteRecordData"; //轨迹跟随记录
    public  static  final  String createOrder="wxPayOnConfig/createOrder"; //下在订单
    public  static  final  String queryOrderStatus="wxPayOnConfig/queryOrderStatus"; //查订单
    /**
     * Unlike the other endpoints, this is already an absolute URL, so host can rewrite it
     * directly.
     */
    public  static  final  String getElevationData="http://api.example/api/getElevationData"; //获取海拔接口
    public  static  final  String saveUserContact="api/baZi/saveUserContact"; //存储用户选择的联系人
    public  static  final  String getUserContactOnPage="api/baZi/getUserContactOnPage"; //分页查询命格列表
    public  static  final  String addPlan="api/altitudePlan/addPlan"; //添加计划
    public  static  final  String planPage="api/altitudePlan/page"; //分页查询计划列表
    public  static  final  String saveAltitudeData="api/altitude/saveAltitudeData"; //海拔记录
    public  static  final  String getLastAltitude="api/altitude/getLastAltitude"; //最新一次海拔
    public  static  final  String getAltitudeRecord="api/altitude/page"; //海拔记录
    public  static  final  String add="api/altitude/add"; //添加
    public  static  final  String update="api/altitude/update"; //更新
    public  static  final  String delete="api/altitude/delete"; //删除
    public  static  final  String getPolicyInfo="api/getPolicyInfo"; //隐私政策
    public  static  final  String getSwitchValueByParam="api/switch/getSwitchValueByParam"; //获取开关配置
    public  static  final  String getIntroductionList="api/altitudeStrategyRequest/getQuestion"; //问题引导
    public  static  final  String getCountVaule="api/altitudeheatmap/getCountVaule"; //查询当前地区异常次数接口
    public  static  final  String getHotCityList="api/altitudeHotLocation/getList"; //查询热门城市
    public  static  final  String getOrderStatus="orderApi/getOrderStatus"; //获得订单详情
    public  static  final  String apiGetDictCode="api/sysDictionary/apiGetDictCode"; //获得雾化清晰度
    public  static  final  String queryVipCardConfig="api/vip/queryVipCardConfig"; //获得会员卡类型
    public  static  final  String queryActivityConfig="api/vip/queryActivityConfig"; //获得活动卡类型

    /**
     * With the system property circle.host set (e.g. http://127.0.0.1:8089), the scheme, host and
     * port of url are replaced by it, keeping the path and query; otherwise url is returned as is.
     */
    public static String host(String url) {
        // The property is read on every call with no caching, so setting or clearing it affects
        // the very next call.
        String host = System.getProperty("circle.host");
        int schemeEnd = url.indexOf("://");
        // Relative paths such as login contain no "://" and come back unchanged, as does any URL
        // when the property is absent or empty; a null url throws at indexOf.
        if (host == null || host.isEmpty() || schemeEnd < 0) {
            return url;
        }
        // Only one trailing slash is dropped, so the host meets the path's own leading slash
        // without doubling it.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        int pathStart = schemeEnd + 3;
        // Walks past the authority, meaning host and port, up to the first '/', '?' or '#'. If
        // none occurs, pathStart reaches the end and only the new host is returned.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return host + url.substring(pathStart);
    }

}
