package com.drararia.sy233.home.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite-a-friend campaign as the logged-in user sees it: how many he invited registered and
 * paid, out of at most maxNumPeople, what he earned (in fen), the recent rewards of all users to
 * scroll through, and the page his invitation shares.
 */
public class InvitationModel {

    public int registerNum;
    public int consumeNum;
    public int maxNumPeople;
    public long income;
    public List<String> rewardList = new ArrayList<>();
    public String shareUrl = "";
}
