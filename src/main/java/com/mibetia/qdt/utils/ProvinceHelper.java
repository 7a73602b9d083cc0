/*
 * Holds the province, city and area tree parsed from a bundled JSON asset and shows it as three
 * NumberPicker wheels in a dialog. initJsonData fills provinceList and should run first; until
 * then the list is empty and the picker shows one blank item per wheel. Each wheel change refills
 * the wheels below it through fillCities and fillAreas, which both end in fillPicker. The get*
 * helpers turn wheel positions back into beans and return null for any missing level, so OK
 * reports nothing then.
 */
package com.mibetia.qdt.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibetia.qdt.protocol.bean.ProvinceBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据与三级选择器。initJsonData loads assets/province.json; showPickerView shows it as
 * three linked wheels.
 */
public class ProvinceHelper {

    /**
     * Starts empty rather than null so showPickerView works before any data is loaded;
     * initJsonData replaces it as a whole.
     */
    private List<ProvinceBean> provinceList = new ArrayList<>();

    /**
     * Runs on the caller's thread (the caller uses a worker thread). Sends what 2 when the data is
     * loaded and what 3 when it cannot be read or parsed.
     */
    public void initJsonData(Context context, Handler handler) {
        // try-with-resources closes the asset reader on success and on failure; naming UTF-8 keeps
        // the names independent of the platform's default charset.
        try (Reader reader = new InputStreamReader(context.getAssets().open("province.json"), "UTF-8")) {
            // The anonymous TypeToken subclass keeps the generic List<ProvinceBean> type, so Gson
            // builds beans rather than maps.
            List<ProvinceBean> list = new Gson().fromJson(reader, new TypeToken<List<ProvinceBean>>() {
            }.getType());
            // Gson returns null for an empty document; that is reported as a failure and the
            // previous list is kept.
            if (list == null) {
                handler.sendEmptyMessage(3);
                return;
            }
            provinceList = list;
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            // Any read or parse error also leaves the previous list in place.
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Province, city and area wheels; changing a wheel resets the ones after it to their first
     * item. OK passes the chosen ProvinceBean, CityBean and AreaBean, and only when all three
     * exist.
     */
    public void showPickerView(Context context, final OnOptionsSelectBeanListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker provincePicker = new NumberPicker(context);
        final NumberPicker cityPicker = new NumberPicker(context);
        final NumberPicker areaPicker = new NumberPicker(context);
        // Width 0 with weight 1, shared by all three wheels, splits the row into equal columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(provincePicker, params);
        layout.addView(cityPicker, params);
        layout.addView(areaPicker, params);

        List<String> names = new ArrayList<>();
        for (ProvinceBean provinceBean : provinceList) {
            names.add(provinceBean.getName());
        }
        fillPicker(provincePicker, names);
        // Seeds the city and area wheels from the first province; with an empty list
        // getProvince(0) is null and both stay blank.
        fillCities(cityPicker, areaPicker, getProvince(0));

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province resets the city wheel to 0, and fillCities in turn resets the
                // area wheel.
                fillCities(cityPicker, areaPicker, getProvince(newVal));
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The listener only knows the new city index, so the province comes from the
                // province wheel's current value.
                fillAreas(areaPicker, getCity(getProvince(provincePicker.getValue()), newVal));
            }
        });

        new AlertDialog.Builder(context)
                .setTitle("城市选择")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each lookup accepts a null from the level above, so a province without
                        // cities or a city without areas ends in a null area; the positive button
                        // still closes the dialog, and the selection is dropped.
                        ProvinceBean provinceBean = getProvince(provincePicker.getValue());
                        ProvinceBean.CityBean cityBean = getCity(provinceBean, cityPicker.getValue());
                        ProvinceBean.CityBean.AreaBean areaBean = getArea(cityBean, areaPicker.getValue());
                        if (areaBean != null && listener != null) {
                            listener.onOptionsSelect(provinceBean, cityBean, areaBean);
                        }
                    }
                })
                .show();
    }

    private void fillCities(NumberPicker cityPicker, NumberPicker areaPicker, ProvinceBean provinceBean) {
        List<String> names = new ArrayList<>();
        if (provinceBean != null && provinceBean.getCityList() != null) {
            for (ProvinceBean.CityBean cityBean : provinceBean.getCityList()) {
                names.add(cityBean.getName());
            }
        }
        fillPicker(cityPicker, names);
        fillAreas(areaPicker, getCity(provinceBean, 0));
    }

    private void fillAreas(NumberPicker areaPicker, ProvinceBean.CityBean cityBean) {
        List<String> names = new ArrayList<>();
        if (cityBean != null && cityBean.getAreaList() != null) {
            for (ProvinceBean.CityBean.AreaBean areaBean : cityBean.getAreaList()) {
                names.add(areaBean.getName());
            }
        }
        fillPicker(areaPicker, names);
    }

    /**
     * The old labels are cleared before the range changes, since NumberPicker refuses a range
     * larger than its labels. An empty list shows one blank item.
     */
    private void fillPicker(NumberPicker picker, List<String> names) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // Example: 3 names give the range 0 to 2; no names give 0 to 0, matching the single blank
        // label.
        picker.setMaxValue(Math.max(names.size() - 1, 0));
        picker.setDisplayedValues(names.isEmpty() ? new String[]{""} : names.toArray(new String[0]));
        // Each refill returns to the first item, and wrapping is off so the wheel stops at both
        // ends.
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    private ProvinceBean getProvince(int index) {
        // Wheel values start at 0 here, so only the upper bound is checked; an index past the end
        // gives null.
        return index < provinceList.size() ? provinceList.get(index) : null;
    }

    private ProvinceBean.CityBean getCity(ProvinceBean provinceBean, int index) {
        // Null at any level, whether the province, its city list or an index past the end, gives
        // null, which fillAreas shows as a blank wheel.
        if (provinceBean == null || provinceBean.getCityList() == null || index >= provinceBean.getCityList().size()) {
            return null;
        }
        return provinceBean.getCityList().get(index);
    }

    private ProvinceBean.CityBean.AreaBean getArea(ProvinceBean.CityBean cityBean, int index) {
        // Same rule one level down: no city, no area list or an index past the end gives null.
        if (cityBean == null || cityBean.getAreaList() == null || index >= cityBean.getAreaList().size()) {
            return null;
        }
        return cityBean.getAreaList().get(index);
    }

    /**
     * The three objects are a ProvinceBean, a ProvinceBean.CityBean and a
     * ProvinceBean.CityBean.AreaBean.
     */
    public interface OnOptionsSelectBeanListener {
        /**
         * The parameters are typed Object, so a receiver casts them back to the bean types.
         */
        void onOptionsSelect(Object options1Obj, Object options2Obj, Object options3Obj);
    }
}
