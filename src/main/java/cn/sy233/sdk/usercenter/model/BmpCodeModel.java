package cn.sy233.sdk.usercenter.model;

/** A picture code (captcha): its key and the picture as Base64 PNG. */
public class BmpCodeModel {
    public String codeKey = "";
    public String codeImg = "";
}
