/*
 * Wraps one gift code string, which is null until assigned.
 */
package com.drararia.sy233.home.game.model;

/**
 * 礼包码
 */

public class GiftCode {

    public String giftCode;
}
