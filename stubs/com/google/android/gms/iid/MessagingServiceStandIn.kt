// Stand-in for the remote messaging service that RpcClient talks to, which can't run here: a
// Messenger that answers each request through its replyTo with the request's own data.
package com.google.android.gms.iid

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger

class MessagingServiceStandIn {
    val messenger = Messenger(Handler(Looper.getMainLooper()) { request ->
        val reply = Message.obtain()
        reply.data = request.data
        request.replyTo.send(reply)
        true
    })
}
