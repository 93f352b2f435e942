/*
 * Lets the user add a new delivery address, edit an existing one, or delete it, using the model
 * passed in the "model" extra. onCreate picks edit or add mode, fills the form, then posts
 * MSG_START_LOAD. The handler then starts one background thread that reads province.json from
 * assets and builds nested province, city and county lists. That thread posts MSG_AREAS_LOADED so
 * the area row can open the three-column picker. Picker choices and validated input are written
 * into the same model, and text watchers keep the save button state current. Save and delete go
 * through PointsApi with callback ids that CallbackManager routes to the annotated methods, which
 * return the model through setResult.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.DeliveryAddressModel;
import com.drararia.sy233.home.points.model.ProvinceModel;

import pickerbuilder.OptionsBuilder;
import pickerlistener.GroupItems;
import pickerlistener.LayoutListener;
import pickerwidget.OptionsDialog;

import app.account.PointsApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 编辑收货地址
 */

@ContentView(R.layout.activity_edit_delivery_address)
public class EditDeliveryAddressActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    private EditText nameInput;              //  收货人
    @ViewInject(R.id.et_phone)
    private EditText phoneInput;             //  联系方式
    @ViewInject(R.id.tv_area)
    private TextView areaText;               //  所在地区内容
    /**
     * Placeholder next to the area text; onDragEnd clears it once an area is shown.
     */
    @ViewInject(R.id.tv_choose)
    private TextView chooseHint;
    @ViewInject(R.id.et_address_detail)
    private EditText detailInput;            //  详细收货地址
    /**
     * Labelled "修改" or "保存" by mode in onCreate; only updateSaveButton enables it.
     */
    @ViewInject(R.id.tv_save)
    private TextView saveButton;

    /**
     * Message codes for handler: 1 starts the loader thread, 2 marks area data ready, 3 reports a
     * JSON parse failure and leaves the page.
     */
    private static final int MSG_START_LOAD = 1;
    private static final int MSG_AREAS_LOADED = 2;
    private static final int MSG_PARSE_ERROR = 3;
    /**
     * The mode value is passed directly to editDeliveryAddress; MODE_DELETE is used only by the
     * toolbar delete action.
     */
    private static final int MODE_ADD = 0;      //  添加模式
    private static final int MODE_EDIT = 1;     //  编辑模式
    private static final int MODE_DELETE = 2;   //  删除模式
    private String title;
    private String deleteButtonText;                //  最右边菜单的显示
    /**
     * Model received from the intent; validateForm and the picker write into it, and the success
     * callbacks put it in the result intent.
     */
    private DeliveryAddressModel address;
    /**
     * Set on the first MSG_START_LOAD so that a repeated message cannot start a second loader.
     */
    private Thread loadThread;
    private OptionsDialog areaPicker;
    /**
     * These three flags are set by AddressTextWatcher, or directly by fillForm, and read by
     * updateSaveButton.
     */
    private boolean nameFilled;
    private boolean phoneFilled;
    private boolean detailFilled;

    //Picker的显示相关
    private List<ProvinceModel> provinces = new ArrayList<>();
    /**
     * cities.get(p) holds the city names of province p; counties.get(p).get(c) holds county names
     * of that city, in the same order as the picker columns.
     */
    private List<List<String>> cities = new ArrayList<>();
    private List<List<List<String>>> counties = new ArrayList<>();
    /**
     * Set on the main thread only after the loader finishes; until then the area row shows a wait
     * toast instead of the picker.
     */
    private boolean areasLoaded = false;

    // 省市县 下标
    private int provinceIndex = -1,
            cityIndex = -1,
            countyIndex = -1;
    private int mode = MODE_ADD;    //  默认是添加

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent so "success", "error" and "deleteSuccess" results
        // can reach this activity; onDestroy unregisters it.
        CallbackManager.getInstance().register(this);
        address = (DeliveryAddressModel) getIntent().getSerializableExtra("model");
        // Without a model only the toast is shown; no title, input filters or area loading are set
        // up.
        if (address == null){
            showToast("参数错误");
        }else {
            // Edit mode needs all six fields non-empty; a partly filled model is treated as a new
            // address.
            if(hasAddressData()) {
                mode = MODE_EDIT;
                title = "编辑收货地址";
                deleteButtonText = "删除";
                saveButton.setText("修改");
                // fillForm runs before setupInputs attaches the watchers, so its setText calls do
                // not update the filled flags, which is why it sets them itself.
                fillForm();
            } else {
                mode = MODE_ADD;
                title = "添加收货地址";
                deleteButtonText = "";
                saveButton.setText("保存");
            }
            showStatusFull(title,"",deleteButtonText,65);
            setupInputs();
            // Loading is started through the handler, so the thread is created in handleMessage
            // where loadThread guards against duplicates.
            handler.sendEmptyMessage(MSG_START_LOAD);
        }

    }


    /**
     * 选择地址
     */
    private void onDragStart() {
        //隐藏键盘
        hideKeyboard(phoneInput);
        // A new picker is built on every open and preselected with the indices that
        // selectCurrentArea prepared just before.
        areaPicker = new OptionsBuilder(EditDeliveryAddressActivity.this, new GroupItems() {
            @Override
            public void onSelected(int options1, int options2, int options3, View v) {
                // The chosen indices are kept so the next open starts at the same place, and the
                // names are copied from the parallel lists into the model.
                provinceIndex = options1;
                cityIndex = options2;
                countyIndex = options3;
                address.province = provinces.get(options1).getPickerViewText();
                address.city = cities.get(options1).get(options2);
                // For a city without areas this is the "" placeholder added in loadAreaData.
                address.county = counties.get(options1).get(options2).get(options3);
                onDragEnd();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new LayoutListener() {
                    @Override
                    public void onLayout(View v) {

                        View tvCancel = v.findViewById(R.id.tv_cancel);

                        View tvFinish = v.findViewById(R.id.tv_finish);

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                areaPicker.dismiss();
                            }
                        });
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // confirm delivers the current wheel positions to onSelected
                                // before the dialog closes; the cancel button only dismisses, so
                                // the model is unchanged.
                                areaPicker.confirm();
                                areaPicker.dismiss();
                            }
                        });
                    }
                })
                .setSelectOptions(provinceIndex, cityIndex, countyIndex)
                .setTitleText("")
                .setCenterTextColor(getResources().getColor(R.color.titleBlackColor))
                .setOuterTextColor(getResources().getColor(R.color.titleBlackColor))
                .setDividerColor(Color.parseColor("#a9a9a9"))
                .setContentTextSize(15)
                .setBackgroundColor(Color.parseColor("#ffffff"))
                .setLineSpacing(2.5f)
                .build();
        areaPicker.setOptions(provinces, cities, counties);
        areaPicker.show();
    }


    /**
     * 执行完成操作
     */
    private void onDragEnd() {
        // The three names are joined with no separator, so a city with no areas shows only
        // province plus city.
        areaText.setText(address.province+address.city+address.county);
        chooseHint.setText("");
        // Re-checked here because the area text has just become non-empty.
        updateSaveButton();
    }

    /**
     * 加载地区的信息
     */
    private void loadAreaData() {
        // Runs on the loader thread. If parsing throws, the list stays empty, so no entries are
        // built and MSG_AREAS_LOADED is still posted after MSG_PARSE_ERROR.
        List<ProvinceModel> list = parseJsonList(readAssetText(this, "province.json"), ProvinceModel.class);
        // provinces is replaced but cities and counties are appended to; the loadThread guard
        // means this runs once.
        provinces = list;
        for (int i = 0; i < list.size(); i++) {
            List<String> cityList = new ArrayList<>();//添加城市
            List<List<String>> area_List = new ArrayList<>();//添加地区
            for (int i1 = 0; i1 < list.get(i).getCity().size(); i1++) {
                cityList.add(list.get(i).getCity().get(i1).getName());//添加城市
                ArrayList<String> gradeTwo = new ArrayList<>();
                // A city with a null or empty area list gets one "" entry so the third picker
                // column always has an item to select.
                if (list.get(i).getCity().get(i1).getArea() == null
                        || list.get(i).getCity().get(i1).getArea().size() == 0) {
                    gradeTwo.add("");
                } else {
                    gradeTwo.addAll(list.get(i).getCity().get(i1).getArea());
                }
                area_List.add(gradeTwo);
            }
            cities.add(cityList);
            counties.add(area_List);
        }
        handler.sendEmptyMessage(MSG_AREAS_LOADED);
    }

    /**
     * 读取Assets 中的文本资料
     */
    public String readAssetText(Context context, String txt) {
        // Lines are appended without separators, which JSON tolerates since newlines are only
        // whitespace there. On IOException whatever was read so far is returned, possibly an empty
        // string.
        StringBuilder Result = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputReader = new InputStreamReader(assetManager.open(txt));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) Result.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream; if open
            // failed, bufReader is still null and nothing is closed.
            if (bufReader != null) try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result.toString();
    }

    /**
     * 转成集合
     */
    public <T> List<T> parseJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            // Called from the loader thread; the handler shows the error toast and closes the page
            // on the main thread.
            handler.sendEmptyMessage(MSG_PARSE_ERROR);
        }
        return list;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * loader are handled there and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_START_LOAD:
                    if (loadThread == null) {
                        loadThread = new Thread(new Runnable() {
                            public void run() {
                                loadAreaData();
                            }
                        });
                        loadThread.start();
                    }
                    break;
                case MSG_AREAS_LOADED:
                    areasLoaded = true;
                    break;
                case MSG_PARSE_ERROR:
                    // After a parse failure the user is told and the page is closed, since the
                    // picker has no data.
                    Toast.makeText(EditDeliveryAddressActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                default:
                    break;
            }
        }
    };

    /**
     * 控制输入框的过滤
     */
    private void setupInputs() {
        // 姓名设置2-10个汉字
        nameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character of the inserted text is outside isChineseChar's blocks, the
                // whole insertion is dropped by returning ""; returning null keeps it.
                // LengthFilter caps the name at 10 chars, and validateForm checks the minimum of
                // 2.
                for (int i = start; i < end; i++)
                    if (!isChineseChar(source.charAt(i))) return "";
                return null;
            }
        }, new InputFilter.LengthFilter(10)});
        // Ids 0, 1 and 2 select which filled flag the watcher updates.
        nameInput.addTextChangedListener(new AddressTextWatcher(0));
        phoneInput.addTextChangedListener(new AddressTextWatcher(1));
        detailInput.addTextChangedListener(new AddressTextWatcher(2));
    }

    /**
     * Besides ideographs this accepts general and CJK punctuation and full-width forms, so a name
     * like "张，三" passes the filter.
     */
    public static boolean isChineseChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private class AddressTextWatcher implements TextWatcher {
        private int fieldId;

        public AddressTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed first, so text made only of spaces counts as empty.
            String input = s.toString().trim();
            switch (fieldId) {
                case 0:
                    nameFilled = !TextUtils.isEmpty(input);
                    break;
                case 1:
                    phoneFilled = !TextUtils.isEmpty(input);
                    break;
                case 2:
                    detailFilled = !TextUtils.isEmpty(input);
                    break;
                default:
                    break;
            }
            updateSaveButton();
        }
    }

    /**
     * 当有数据时，反填到表单
     */
    private void fillForm() {
        nameInput.setText(address.name);
        phoneInput.setText(address.phone);
        detailInput.setText(address.addressDetail);
        nameFilled = true;
        phoneFilled = true;
        detailFilled = true;
        // Shows the model's area and re-evaluates the save button with the flags just set.
        onDragEnd();
    }

    @ViewClick(values = {R.id.rl_area,R.id.tv_save})
    private void onActionClick(View view) {
        switch (view.getId()){
            //  选择地区的对话框
            case R.id.rl_area:
                if(areasLoaded){
                    // Must run before onDragStart because setSelectOptions reads the indices it
                    // sets.
                    selectCurrentArea();
                    onDragStart();
                }else {
                    Toast.makeText(EditDeliveryAddressActivity.this, "数据正在加载中，请稍候", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_save:
                if(validateForm()) {
                    showLoadingDialog((mode == MODE_EDIT ? "修改成功" : "保存成功"));
                    // Result ids "success" and "error" reach onSaveSuccess and onError through
                    // CallbackManager.
                    PointsApi.getInstance(EditDeliveryAddressActivity.this)
                            .editDeliveryAddress(EditDeliveryAddressActivity.this, mode,
                                    address, "success", "error");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 响应删除操作
     */
    @CallbackMethad(id = "deleteSuccess")
    private void onDeleteSuccess(){
        dismissLoadingDialog();
        showToast("删除成功");
        // A delete result carries delete=true along with the model so the caller can tell it apart
        // from a save.
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        intent.putExtra("model", address);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }
    /**
     * 响应操作成功
     */
    @CallbackMethad(id = "success")
    private void onSaveSuccess(){
        dismissLoadingDialog();
        showToast((mode == MODE_EDIT ? "修改成功" : "保存成功"));
        Intent intent = new Intent();
        intent.putExtra("model", address);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * 响应操作失败
     */
    @CallbackMethad(id = "error")
    private void onError(Object...objects){
        dismissLoadingDialog();
        // The failure message is read from the second callback argument.
        showToast(objects[1].toString());
    }


    /**
     * Trimmed values are written into the model before each check, so the model changes even when
     * validation fails.
     */
    private boolean validateForm() {
        // 姓名是2~10个纯汉字
        address.name = nameInput.getText().toString().trim();
        // Only the minimum length is checked here; the 10-char cap and character set come from the
        // input filters.
        if(address.name.length() < 2) {
            showToast("姓名格式错误，请输入2~10个字符");
            return false;
        }

        // 手机号合法
        address.phone = phoneInput.getText().toString().trim();
        // Example: "13812345678" passes because it starts with 1, then 3 is in 2-9, then 8, then 8
        // more digits (11 in total); "11812345678" fails at the second digit.
        if(!(address.phone.length() == 11 && isValidPhone(address.phone))) {
            showToast("手机号格式错误，请重新输入");
            return false;
        }

        // Not checked here; the save button is enabled only when this field is non-blank.
        address.addressDetail = detailInput.getText().toString().trim();
        return true;
    }

    /**
     * 校验手机号是否正确
     */
    public  boolean isValidPhone(String mobile) {
        String regex = "^1[2-9][0-9]\\d{8}$";
        return Pattern.compile(regex).matcher(mobile).matches();
    }

    /**
     * 计算当前Model的位置
     */
    private void selectCurrentArea() {
        // Does work only while any index is -1; after the first picker selection all three are
        // set, so it returns at once.
        if (provinceIndex == -1 || cityIndex == -1 || countyIndex == -1) {
            // 确保初始化的时候拥有 下标
            if (TextUtils.isEmpty(address.province) || TextUtils.isEmpty(address.city) || TextUtils.isEmpty(address.county)){
                // With an incomplete model the picker opens at the first province, city and
                // county.
                provinceIndex = cityIndex = countyIndex = 0;
                return;
            }
            for (int i = 0; i < provinces.size(); i++) {
                // Matching is by exact name against the parsed data.
                if (address.province.equals(provinces.get(i).getPickerViewText())) {
                    provinceIndex = i;
                    break;
                }
            }
            if (provinceIndex != -1) {
                for (int i = 0; i < cities.get(provinceIndex).size(); i++) {
                    if (address.city.equals(cities.get(provinceIndex).get(i))) {
                        cityIndex = i;
                        break;
                    }
                }
            }
            // If the province or city name is not found, all three indices fall back to 0. The
            // county index is left unchanged when no county name matches.
            if (provinceIndex == -1 || cityIndex == -1) {
                countyIndex = provinceIndex = cityIndex = 0;
                return;
            }
            for (int i = 0; i < counties.get(provinceIndex).get(cityIndex).size(); i++) {
                if (address.county.equals(counties.get(provinceIndex).get(cityIndex).get(i))) {
                    countyIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public void onViewClickListener(View view) {
        super.onViewClickListener(view);
        switch (view.getId()){
            // The toolbar action sends a MODE_DELETE request whose success arrives at
            // onDeleteSuccess.
            case R.id.toolbar_commit:
                showLoadingDialog("正在删除");
                PointsApi.getInstance(EditDeliveryAddressActivity.this)
                        .editDeliveryAddress(EditDeliveryAddressActivity.this,MODE_DELETE,address,"deleteSuccess","error");
                break;
        }
    }


    /**
     * 是否有地址数据
     * @return 是否有地址数据
     */
    private boolean hasAddressData() {
        // True only when all six fields are non-empty.
        return !(TextUtils.isEmpty(address.name) || TextUtils.isEmpty(address.phone)
                || TextUtils.isEmpty(address.province) || TextUtils.isEmpty(address.city)
                || TextUtils.isEmpty(address.county) || TextUtils.isEmpty(address.addressDetail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // Drops pending messages such as MSG_AREAS_LOADED so the handler does not act after the
        // page is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
    @Override
    public String getPageTitle() {
        return title+"页面";
    }

    private void updateSaveButton() {
        // Enabled only when all three text fields and the area text are non-blank; the background
        // drawable changes with it.
        if(nameFilled && phoneFilled && detailFilled && !TextUtils.isEmpty(areaText.getText().toString().trim())) {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.bt_detail_down_solid_bg);
        } else {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.bt_solid_enable_bg);
        }
    }
}
