/*
 * Builds a "sync_picture" task whose payload carries the step string under "picture", the key
 * PictureSyncTask.execute switches on.
 */
package com.solsator.server.picture;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

/**
 * 照片消息工厂
 */
final class PictureMessages {

    public static DownloadTask createMessage(String step) {
        DownloadTask msg = MessageFactory.createMessage("sync_picture");
        msg.getPayload().put("picture", step);
        return msg;
    }
}
