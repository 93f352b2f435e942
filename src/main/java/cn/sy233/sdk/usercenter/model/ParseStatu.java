package cn.sy233.sdk.usercenter.model;

/** The reply of paystatus: 1 not paid yet, 2 paid, 3 failed. */
public class ParseStatu {
    public int status;
}
