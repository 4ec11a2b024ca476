/*
 * Builds "sync_relation" tasks carrying an integer step under "relation"; the timed variant also
 * stores "modify_time" as a long, which RelationSyncTask reads back for steps 3 and 5.
 */
package com.solsator.server.relation;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.HashMap;

final class RelationMessages {

    public static DownloadTask createMessage(int what) {
        DownloadTask msg = MessageFactory.createMessage("sync_relation");
        msg.getPayload().put("relation", what);
        return msg;
    }

    public static DownloadTask createMessageWithTime(int what,long time) {
        DownloadTask msg = MessageFactory.createMessage("sync_relation");
        HashMap<String, Object> payload = msg.getPayload();
        payload.put("relation", what);
        payload.put("modify_time", time);
        return msg;
    }
}
