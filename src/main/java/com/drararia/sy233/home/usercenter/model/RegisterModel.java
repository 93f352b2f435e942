/*
 * Two public fields, a string and a flag, with no methods or checks.
 */
package com.drararia.sy233.home.usercenter.model;

/**
 * 请求后台是否已注册的实体类
 */

public class RegisterModel {

    public String regStr;
    public boolean isReg;


}
