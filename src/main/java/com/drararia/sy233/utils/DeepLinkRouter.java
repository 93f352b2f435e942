/*
 * Turns a link Uri into a screen. The query parameters mainId, remarkId and type pick one of four
 * detail activities and supply its id. News and goods screens receive their id through a
 * PublicCache entry written just before the activity starts, while post screens get it as Intent
 * extras. appendUserId separately adds the current user's uid to a URL.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;

public class DeepLinkRouter {
    /**
     * mainId:主体id
     * remarkId：备注，无视频为非0，有视频则为0
     * type:
     *  0:资讯
     * 1:买号
     * 2:论坛贴子
     * 3:视频帖子 (视频帖子详情)
     *
     */
    public static void routeUri(Context context,Uri uri){
        String mainId = uri.getQueryParameter("mainId");
        String remarkId = uri.getQueryParameter("remarkId");
        String type = uri.getQueryParameter("type");
        // Without mainId nothing starts, and an unknown or missing type also falls through
        // silently.
        if (!TextUtils.isEmpty(mainId)){
            if("0".equals(type)){
                InformationModel info = new InformationModel();
                info.informId = mainId;
                // The cache entry must be put before startActivity so the detail screen finds the
                // model. Only informId is filled in.
                PublicCache.getInstance().put("InformationDetail",info);

                // remarkId "0" selects the video screen, and any other value, including a missing
                // one, opens the plain detail screen. For example, ?mainId=42&type=0&remarkId=0
                // opens InformationVideoDetailActivity.
                if("0".equals(remarkId)){
                    Intent intent = new Intent(context,InformationVideoDetailActivity.class);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context,InformationDetailActivity.class);
                    context.startActivity(intent);
                }
            }else if("1".equals(type)){
                GoodsInfo info = new GoodsInfo();
                info.goodsId = mainId;
                PublicCache.getInstance().put("goodsInfo",info);
                Intent intent = new Intent(context,GoodsDetailActivity.class);
                context.startActivity(intent);
            }else if("2".equals(type)){
                Intent intent = new Intent(context,PostDetailActivity.class);
                intent.putExtra("postId",mainId);
                // remarkId is passed on unchanged as moduleId, so it may be null.
                intent.putExtra("moduleId",remarkId);
                context.startActivity(intent);
            }else if("3".equals(type)) {
                Intent intent = new Intent(context,PostVideoDetailActivity.class);
                intent.putExtra("postId",mainId);
                intent.putExtra("moduleId",remarkId);
                context.startActivity(intent);

            }
        }
    }


    public static String appendUserId(String url, UserInfo userInfo){

        if (userInfo != null){
            // A "?" already present means a query exists, so "&" joins the new parameter. For
            // example, "a?b=1" becomes "a?b=1&userId=7", while "a" becomes "a?userId=7". A null
            // user returns url unchanged, and url itself must not be null.
            if (url.contains("?")){
                url = url + "&userId=" + userInfo.getUid();
            }else{
                url = url + "?userId=" + userInfo.getUid();
            }
        }
        return url;
    }



}
