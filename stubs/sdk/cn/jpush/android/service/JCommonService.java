// Stand-in for JPush's JCommonService (JPush/JCore is not served by any registry): the service
// the SDK binds to keep its connection; there is no connection here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
