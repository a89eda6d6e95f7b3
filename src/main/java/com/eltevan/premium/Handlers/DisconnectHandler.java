/*
 * An Android Handler that keeps a Context but does nothing with the messages it receives.
 */
package com.eltevan.premium.Handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class DisconnectHandler extends Handler {

    Context context;

    public DisconnectHandler(Context context) {
        this.context=context;
    }

    public void handleMessage(Message msg) {

    }
}
