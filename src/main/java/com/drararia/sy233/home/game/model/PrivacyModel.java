/*
 * Agreement and policy texts plus a title and content, all defaulting empty.
 */
package com.drararia.sy233.home.game.model;

public class PrivacyModel {
    public String logoutAgreement = "";
    public String userAgreement = "";
    public String privacyPolicy = "";
    public String title = "";
    public String content = "";
}
