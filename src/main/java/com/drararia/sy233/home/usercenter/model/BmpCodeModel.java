package com.drararia.sy233.home.usercenter.model;

/**
 * The reply of the captcha request, handed on to its caller as it came.
 */
public class BmpCodeModel {
}
