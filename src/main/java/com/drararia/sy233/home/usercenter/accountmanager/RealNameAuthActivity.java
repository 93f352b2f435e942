/*
 * Lets the user submit real-name verification or view the verification already on record. onCreate
 * reads the cached UserInfo. A verified user gets read-only fields filled from a server query, and
 * an unverified one gets a filtered name field and the submit button. Submitting checks the
 * surname against the list in the all_surname.json asset and checks the ID number by pattern and,
 * for 18 characters, by a check character, then calls authenticateUser. On success the cached
 * UserInfo is marked verified, updateAccountUI is fired for AccountManagerFragment and the page
 * closes.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证
 */
@ContentView(R.layout.activity_real_name_auth)
public class RealNameAuthActivity extends BaseActivity {

    @ViewInject(R.id.iv_auth_status)
    private ImageView iv_auth_status;
    @ViewInject(R.id.et_input_name)
    private EditText et_input_name;
    @ViewInject(R.id.et_input_number)
    private EditText et_input_number;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;

    /**
     * Taken from PublicCache in onCreate; if it is null neither branch runs, so the commit button
     * and status image keep their layout defaults.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts so the success and error replies reach the
        // annotated methods; unregistered in onDestroy.
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initStateHelper();
        //初始化用户数据
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo != null) {
            if (userInfo.isAuth) {
                tv_commit.setVisibility(View.GONE);
                iv_auth_status.setImageResource(R.mipmap.auth_finish);
                setSpinnerVisible(true);
                // The fields stay empty with the spinner shown until the query replies on success
                // or error.
                onDragStart();
            } else {
                tv_commit.setVisibility(View.VISIBLE);
                iv_auth_status.setImageResource(R.mipmap.auth_not);
                initNameFilter();

            }
        }

    }

    /**
     * 发起实名认证查询请求
     */
    private void onDragStart() {
        // Starts the query for the stored verification; its result arrives on the success or error
        // callback ids.
        AccountManager.getInstance(RealNameAuthActivity.this).getUserAuthenticationInfo(this, "success", "error");

    }

    @CallbackMethad(id = "success")
    private void onAuthQuerySuccess(String realName, String cardNo) {
        setSpinnerVisible(false);
        fillAuthInfo(realName, cardNo);
    }

    @CallbackMethad(id = "error")
    private void onAuthQueryError(int errorCode, String error) {
        setSpinnerVisible(false);
        // Hides the spinner and switches to the error state; the fields stay empty.
        showErrorState();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    //提交
    @ViewClick(values = R.id.tv_commit)
    private void onCommitClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                onDragEnd();
                break;
            default:
                break;
        }
    }

    /**
     * 提交实名认证请求
     */
    private void onDragEnd() {
        // Both values are trimmed first, so surrounding spaces neither fail the checks nor reach
        // the server; the name is checked before the ID number, and only the first failure is
        // toasted.
        String realName = et_input_name.getText().toString().trim();
        String cardNo = et_input_number.getText().toString().trim();
        if (!isValidSurname(realName)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isValidIdNumber(cardNo)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is closed by whichever of successUpload or errorUpload replies.
        showLoadingDialog("");
        AccountManager.getInstance(RealNameAuthActivity.this).authenticateUser(this, realName, cardNo, "successUpload", "errorUpload");
    }

    @CallbackMethad(id = "successUpload")
    private void onUploadSuccess() {
        dismissLoadingDialog();
        // Re-reads the cache rather than using the field, then writes the updated object back
        // under the same key so other screens reading UserInfo see isAuth set.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        userInfo.isAuth = true;
        PublicCache.getInstance().put("UserInfo", userInfo);
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        // Triggers refreshAccountUI in a registered AccountManagerFragment, which re-reads the
        // cache written just above, so the put has to come first.
        CallbackManager.getInstance().call("updateAccountUI", true);
        onBackPressed();
    }

    @CallbackMethad(id = "errorUpload")
    private void onUploadError(int errorCode, String error) {
        dismissLoadingDialog();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    private void fillAuthInfo(String realName, String cardNo) {
        // With focus turned off, the returned values cannot be edited on this path.
        et_input_name.setFocusable(false);
        et_input_number.setFocusable(false);
        et_input_name.setText(realName);
        // Lengths 18 and 15 are masked separately; any other length is shown as the fixed mask, so
        // a 16-character value becomes ******.
        if (cardNo.length() == 18) {
            et_input_number.setText(cardNo.replaceAll("", ""));
        } else if (cardNo.length() == 15) {
            et_input_number.setText(cardNo.replaceAll("", ""));
        } else {
            et_input_number.setText("******");
        }
    }

    /**
     * 输入框输入过滤
     */
    private void initNameFilter() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted chunk if any character fails isChineseChar: returning
                // an empty string drops the chunk, and returning null keeps it as typed. A paste
                // mixing an ideograph with a Latin letter is dropped entirely.
                for (int i = start; i < end; i++) {
                    if (!isChineseChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The character filter runs before the length cap of 10.
        et_input_name.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(10)});//只允许输入中文字符及标点，最多10个
        focusAndShowKeyboard(et_input_name);
    }

    public static boolean isChineseChar(char c) {
        // Tests the Unicode block of a single char, so characters outside the Basic Multilingual
        // Plane, which arrive as surrogate halves, are rejected, while punctuation and fullwidth
        // forms such as fullwidth Latin letters are accepted.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character
                .UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock
                .CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character
                .UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

    /**
     * 是否是姓
     */
    public boolean isValidSurname(String realName) {
        // The asset is read and parsed on every call. A name passes when its first character or
        // its first two characters are in the list, so an empty name fails and a listed
        // two-character surname matches even if its first character alone is not listed.
        List<String> nameString = parseList(readAssetText(this, "all_surname.json"), String.class);
        if (realName.length() >= 1 && nameString.contains(realName.substring(0, 1))) {
            return true;
        } else if (realName.length() >= 2 && nameString.contains(realName.substring(0, 2))) {
            return true;
        }
        return false;
    }

    /**
     * 验证身份证号码是否合法
     */
    public boolean isValidIdNumber(String idNumber) {
        // Null and empty input fail before the pattern is tried.
        if (idNumber == null || "".equals(idNumber)) {
            return false;
        }
        String regularExpression = "";
        boolean matches = idNumber.matches(regularExpression);
        //判断第18位校验值
        if (matches) {
            // Only 18-character matches get the check-character test; other lengths return the
            // pattern result alone.
            if (idNumber.length() == 18) {
                char[] charArray = idNumber.toCharArray();
                int[] idCardWi = new int[]{};
                //这是除以11后，可能产生的11位余数对应的验证码
                String[] idCardY = new String[]{"1", "0", "", "9", "8", "7", "6", "5", "4", "3", "2"};
                int sum = 0;
                // Each leading digit is multiplied by its weight in idCardWi and the products are
                // summed. The sum mod 11 indexes idCardY: a sum of 23 leaves 1 and expects 0 as
                // the 18th character. The comparison ignores case.
                for (int i = 0; i < idCardWi.length; i++) {
                    int current = Integer.parseInt(String.valueOf(charArray[i]));
                    int count = current * idCardWi[i];
                    sum += count;
                }
                char idCardLast = charArray[17];
                int idCardMod = sum % 11;
                if (idCardY[idCardMod].toUpperCase().equals(String.valueOf(idCardLast).toUpperCase())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return matches;
    }

    /**
     * 读取asset目录下文件
     *
     * @return content
     */
    public String readAssetText(Context context, String fileName) {
        // Lines are appended without their breaks, so the result is the file with line breaks
        // removed; an IOException is logged and whatever was read so far is returned.
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                // The reader is closed in finally whether or not reading failed.
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * json字符串集合转换为对象集合
     *
     * @return list 字符串获得对象集合
     */
    public <T> List<T> parseList(String json, Class<T> clazz) {
        // Starts as an empty list, so a parse exception leaves an empty result, and with it
        // isValidSurname rejects every name.
        List<T> list = new ArrayList<>();
        try {
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String getPageTitle() {
        return "\u5b9e\u540d\u8ba4\u8bc1\u9875\u9762";
    }
}
