/*
 * Int constants used as event tags, each implicitly public static final as interface fields. The
 * values run from 10000 to 10020 plus a separate group from 99996 to 99999, and all of them are
 * distinct.
 */
package tai.mengzhu.circle.entity.event;

public interface EventTagConfig {

    int TAG_VIP_DIALOG_CLOSE = 10000; //关闭会员弹窗

    int TAG_LOCATION_INFO_REFRESH = 10001; //刷新地址

    int TAG_DELETE_RECORD = 10002;

    int TAG_LOCATION_REFRESH = 10003;

    int TAG_ADD_RECORD = 10004;

    int TAG_WEATHER_REFRESH = 10005; // 天气刷新

    int TAG_PERMISSION_LOCATION = 10006;

    int TAG_ADD_PIC_RECORD = 10007;
    int TAG_MEASURE_WEATHER_REFRESH = 10008;
    int TAG_PLAN_MODEL_REFRESH = 10009; // 刷新模板
    int TAG_PLAN_AUTO_ADD = 10010; // 自动生成方案
    int TAG_PLAN_BEAN_ADD = 10011;
    int TAG_HOME_PLAN_RECORD_REFRESH = 10012;
    // 功能开关
    int TAG_FUNC_SWITCH_EVENT = 10013;
    // 首页风格改变
    int TAG_HOME_STYLE_CHANGE_EVENT = 10014;
    // 我的页面风格改变
    int TAG_MY_STYLE_CHANGE_EVENT = 10015;
    int TAG_FLASH_RECORD_REFRESH_EVENT = 10016;
    /**
     * This tag (10017) is separate from TAG_WEATHER_REFRESH (10005), so a receiver matching one
     * does not react to the other.
     */
    int TAG_WEATHER_REFRESH_EVENT = 10017;
    int TAG_LOCATION_SERVICE_CANCEL_EVENT = 10018;
    int TAG_LOCATION_REFRESH_EVENT = 10019;
    int TAG_LOCATION_REFRESH_CALLBACK_EVENT = 10020;

    int TAG_FINISH_VIP_ACT = 99998;

    int TAG_REPORT_PAY_SUCCESS = 99997;

    int TAG_REFRESH_USER_ERROR = 99996;

    int TAG_REFRESH_USER_STATUS = 99999;

}
