/*
 * Subclasses JPush's JCommonService without adding any behaviour.
 */
package com.drararia.sy233.jchat;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
