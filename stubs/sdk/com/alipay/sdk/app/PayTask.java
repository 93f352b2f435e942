// Stand-in for Alipay's PayTask (com.alipay.sdk, not served by any registry). There is no Alipay
// here: every payment answers unpaid, as if the user cancelled (resultStatus 6001). Only a test's
// own call to setTestResult can make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";
    private static volatile String testResultStatus;
    private static volatile String testMemo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result of later payments (e.g. "9000"); null restores cancelled. */
    public static void setTestResult(String resultStatus, String memo) {
        testResultStatus = resultStatus;
        testMemo = memo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus;
        if (status == null) {
            result.put("resultStatus", STATUS_CANCELLED);
            result.put("memo", "用户中途取消");
        } else {
            result.put("resultStatus", status);
            result.put("memo", testMemo == null ? "" : testMemo);
        }
        result.put("result", "");
        return result;
    }
}
