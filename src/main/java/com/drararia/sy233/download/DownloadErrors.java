/*
 * Maps an integer download error code to a Chinese user-facing message through a fixed switch;
 * codes not listed fall back to the generic unstable-network message.
 */
package com.drararia.sy233.download;

public class DownloadErrors {
    public static String getErrorMessage(int errCode){
        String errStr;
        switch (errCode){
            case 491:
                errStr="下载失败";
                break;
            case 492:
                errStr="写入文件失败";
                break;
            case 493:
                errStr="文件校验失败";
                break;
            case 189:
                errStr="写入文件时空间不足";
                break;
            case 190:
                errStr="写入目的地文件时，外部sdcard未挂载";
                break;
            case 496:
                errStr="网络错误";
                break;
            case 192:
                errStr="";
                break;
            case 193:
                errStr="";
                break;
            // Any unknown code, including zero or a negative one, gets this message rather than
            // null, so every branch hands the caller a string.
            default:
                errStr="网络不稳定";
                break;
        }
        return errStr;
    }
}
