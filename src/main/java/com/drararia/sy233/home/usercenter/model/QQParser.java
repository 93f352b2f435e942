package com.drararia.sy233.home.usercenter.model;

import java.util.List;

/**
 * The customer-service contacts the server lists.
 */
public class QQParser {

    public List<ServiceQQModel> itemList;
}
