/*
 * Base for presenters that report to a WeakHandler. Subclasses call sendResult or sendError, which
 * wrap the payload in a success or failure Result and post it under the given what code. When the
 * handler is null, nothing is sent.
 */
package com.solsator.sdk.base;

import android.content.Context;
import android.os.Message;

import com.solsator.sdk.result.Result;
import com.solsator.sdk.weak.WeakHandler;

public abstract class BasePresenter implements Presenter {
    protected Context context;
    protected WeakHandler handler;

    public BasePresenter(Context context, WeakHandler handler){
        this.handler = handler;
        this.context = context;
        // Runs before the subclass constructor body, so an override sees subclass fields still at
        // their defaults.
        initialize();
    }

    public void initialize(){

    }

    protected void sendResult(int msgWhat,Object data){
        if(handler!=null){
            Message message = handler.obtainMessage(msgWhat);
            message.obj = new Result(data);
            handler.sendMessage(message);
        }
    }

    protected void sendError(int msgWhat,String errorCode,String errorMessage){
        if(handler!=null){
            Message message = handler.obtainMessage(msgWhat);
            message.obj = new Result(errorCode,errorMessage);
            handler.sendMessage(message);
        }
    }

}
