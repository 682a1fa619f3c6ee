// Stand-in for AndroidPicker's AddressPicker (com.github.gzuliyujiang.wheelpicker), which is not served: a dialog that
// lists the provinces, then the picked province's cities, and reports both.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends Dialog {
    /**
     * Each row is a province followed by its cities.
     */
    private static final String[][] AREAS = {
            {"北京", "北京"}, {"天津", "天津"}, {"上海", "上海"}, {"重庆", "重庆"},
            {"河北", "石家庄", "唐山", "保定"}, {"山西", "太原", "大同"}, {"内蒙古", "呼和浩特", "包头"},
            {"辽宁", "沈阳", "大连"}, {"吉林", "长春", "吉林"}, {"黑龙江", "哈尔滨", "齐齐哈尔"},
            {"江苏", "南京", "苏州", "无锡"}, {"浙江", "杭州", "宁波", "温州"}, {"安徽", "合肥", "芜湖"},
            {"福建", "福州", "厦门"}, {"江西", "南昌", "九江"}, {"山东", "济南", "青岛", "烟台"},
            {"河南", "郑州", "洛阳"}, {"湖北", "武汉", "宜昌"}, {"湖南", "长沙", "株洲"},
            {"广东", "广州", "深圳", "珠海", "佛山", "东莞"}, {"广西", "南宁", "桂林"}, {"海南", "海口", "三亚"},
            {"四川", "成都", "绵阳"}, {"贵州", "贵阳", "遵义"}, {"云南", "昆明", "大理"}, {"西藏", "拉萨"},
            {"陕西", "西安", "宝鸡"}, {"甘肃", "兰州"}, {"青海", "西宁"}, {"宁夏", "银川"}, {"新疆", "乌鲁木齐"}
    };

    private final List<AddressEntity> provinces = new ArrayList<>();
    private final TextView header;
    private final ListView list;
    private OnAddressPickedListener listener;

    public AddressPicker(Context context) {
        super(context);
        for (String[] row : AREAS) {
            AddressEntity province = new AddressEntity(row[0]);
            for (int i = 1; i < row.length; i++) {
                province.children.add(new AddressEntity(row[i]));
            }
            provinces.add(province);
        }
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        list = new ListView(context);
        column.addView(header);
        column.addView(list);
        setContentView(column);
    }

    /**
     * Sets the address mode; only 1, province then city, is supported.
     */
    public void setAddressMode(int mode) {
        // Here any mode but 1 throws; the library's picker also offers other modes, such as
        // province, city and county.
        if (mode != 1) {
            throw new IllegalArgumentException("Only mode 1 (province, city) is supported");
        }
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Here a tap on a province lists its cities and a tap on a city picks at once; the library
        // shows scrolling wheels with a confirm button.
        showItems("选择省份", provinces, province ->
                showItems(province.getName(), province.children, city -> {
                    dismiss();
                    if (listener != null) {
                        listener.onAddressPicked(province, city, null);
                    }
                }));
        super.show();
    }

    private void showItems(String title, List<AddressEntity> items, ItemPicked picked) {
        header.setText(title);
        List<String> names = new ArrayList<>();
        for (AddressEntity item : items) {
            names.add(item.getName());
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> picked.onPicked(items.get(position)));
    }

    private interface ItemPicked {
        void onPicked(AddressEntity item);
    }
}
