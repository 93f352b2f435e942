package com.drararia.sy233.home.unknowbox.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The box page's header: the user's draws, coins won and rank (0: not on the list), his platform
 * coins, the latest openings of everyone (itemList), and his last paid order: completionStatus
 * false while its draws (txNumber, drawCounts) are still to be made.
 */
public class MyBoxInfo {
    public int currentUserDrawCouts;
    public int currentUserTotalPcoin;
    public int currentUserNo;
    public long leftPcoin;
    public boolean completionStatus = true;
    public String txNumber = "";
    public int drawCounts;
    public List<OpenBoxItem> itemList = new ArrayList<>();
}
