/*
 * Receives broadcasts, parses each into a QihooIntegralInfo, calls displayInfo on any non-null
 * result, and shows a long toast with the credit when its type is 5.
 */
package com.torrerix.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qihoo.gamead.QihooIntegralInfo;

public class QIntegralReceiver extends BroadcastReceiver {
    private static final String TAG = "QIntegralReceiver";
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        QihooIntegralInfo info = QihooIntegralInfo.parse(ctx, intent);
        
        if (info != null) {
            info.displayInfo();
        }
        
        // A null parse result stops here, before the type check.
        if (info == null) {
            return;
        }

        // 激活应用
        if (5 == info.getType()) {
            final String tx = "亲，您成功激活了一个应用，赠送: " + info.getCredit();
            Toast.makeText(ctx, tx, Toast.LENGTH_LONG).show();
        }
    }

}
