package com.drararia.sy233.home.unknowbox.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The draws of one paid box order: the guaranteed coins of the whole order (minPcoin) and each
 * draw with its extra reward.
 */
public class PayResultModel {
    public String txNumber = "";
    public int minPcoin;
    public List<OpenBoxItem> itemList = new ArrayList<>();
}
