/*
 * Reads "rowId" and "where" query parameters from content URIs and sends broadcasts that carry a
 * cloud key, a sync state or a transfer's key, percent, speed and state. Every send goes through
 * send, which restricts delivery to this app's package.
 */
package com.solsator.sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solsator.sdk.provider.model.Transfer;

public class BroadcastHelper
{
  public static String getRowId(Uri uri)
  {
    String rowId = uri.getQueryParameter("rowId");
    return TextUtils.isEmpty(rowId) ? null : rowId;
  }
  
  // Extracts the value of a "where" parameter shaped like "key=value" or "key in (values)"
  public static String getWhereValue(Uri uri)
  {
    String where = uri.getQueryParameter("where");
    if (TextUtils.isEmpty(where)) {
      return null;
    }
    // With exactly one '=' the text after it is returned, or "" when nothing follows; two or more
    // give null. Example: "id=42" splits into ["id", "42"] and returns "42".
    if (where.contains("="))
    {
      String[] parts = where.split("=");
      if (parts.length >= 3) {
        return null;
      }
      return parts.length > 1 ? parts[1] : "";
    }
    // Any "in" substring matches. Example: "id in (1,2)" splits on '(' into ["id in ", "1,2)"],
    // and dropping the last character returns "1,2". With no '(' the whole text comes back, and
    // more than one gives null.
    if (where.contains("in"))
    {
      String[] parts = where.split("\\(");
      if (parts.length >= 3) {
        return null;
      }
      if (parts.length < 2) {
        return where;
      }
      String values = parts[1];
      return values.substring(0, values.length() - 1);
    }
    return where;
  }
  
  private static void send(Context context, Intent intent)
  {
    // Setting the package makes the broadcast reach only receivers inside this app.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
  
  public static void sendAction(Context context, String action)
  {
    send(context, new Intent(action));
  }
  
  public static void sendCloudKey(Context context, String action, String cloudKey)
  {
    Intent intent = new Intent(action);
    intent.putExtra("key_cloudKey", cloudKey);
    send(context, intent);
  }
  
  public static void sendSyncState(Context context, String action, String syncState)
  {
    Intent intent = new Intent(action);
    // A null or empty state leaves the extra out entirely rather than sending an empty value.
    if (!TextUtils.isEmpty(syncState)) {
      intent.putExtra("sync_state", syncState);
    }
    send(context, intent);
  }
  
  public static void sendTransferState(Context context, String action, Transfer transfer, int state)
  {
    Intent intent = new Intent();
    intent.setAction(action);
    // Without a transfer only the state is sent, and TransferReceiver treats the missing
    // key_cloudKey as no current transfer.
    if (transfer != null)
    {
      intent.putExtra("key_cloudKey", transfer.cloudKey);
      intent.putExtra("key_percent", transfer.getPercent());
      intent.putExtra("key_speed", transfer.getSpeed());
    }
    intent.putExtra("key_transfer_state", state);
    send(context, intent);
  }
}
