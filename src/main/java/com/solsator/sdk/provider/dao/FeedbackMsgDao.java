/*
 * Stores and reads feedback messages at FeedbackUri.contentUri. Writes go through toContentValues,
 * which leaves out fields holding 0 or null, and queryAll maps every row back into a FeedbackMsg;
 * the insert methods discard the provider's results.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solsator.sdk.provider.db.FeedbackUri;
import com.solsator.sdk.provider.model.FeedbackMsg;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMsgDao {


	// 只写入非默认值的字段
	private static ContentValues toContentValues(FeedbackMsg model) {
		ContentValues cv = new ContentValues();
		// Zero means unset here, so an id, ctime or type of 0 is not written at all, and the
		// column takes whatever the table or provider supplies.
		if (model.getId() != 0) {
			cv.put("id", model.getId());
		}
		if (model.getContent() != null) {
			cv.put("content", model.getContent());
		}
		if (model.getCtime() != 0) {
			cv.put("ctime", model.getCtime());
		}
		if (model.getType() != 0) {
			cv.put("type", model.getType());
		}
		return cv;
	}

	public static List<FeedbackMsg> queryAll(Context context) {
		List<FeedbackMsg> result = new ArrayList<FeedbackMsg>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(FeedbackUri.contentUri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					FeedbackMsg model;
					int iId = cursor.getColumnIndex("id");
					int iContent = cursor.getColumnIndex("content");
					int iCreateTime = cursor.getColumnIndex("ctime");
					int iType = cursor.getColumnIndex("type");
					do {
						model = new FeedbackMsg();
						model.setId(cursor.getInt(iId));
						model.setContent(cursor.getString(iContent));
						// ctime is read with getInt, so only values that fit in 32 bits come back
						// intact; no sort order is requested, so row order is whatever the
						// provider returns.
						model.setCtime(cursor.getInt(iCreateTime));
						model.setType(cursor.getInt(iType));
						result.add(model);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return result;
	}


	public static void insertFeedbackMsg(Context context, FeedbackMsg model) {
		ContentValues cv = toContentValues(model);
		ContentResolver cr = context.getContentResolver();
		cr.insert(FeedbackUri.contentUri, cv);
	}

	public static void insertFeedbackMsgs(Context context, ArrayList<FeedbackMsg> msgs) {
		// Each message is converted on its own, so rows in one batch can carry different column
		// sets; an empty list sends an empty array to bulkInsert.
		int cnt = msgs.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		for (int i = 0; i < cnt; i++) {
			contentValues[i] = toContentValues(msgs.get(i));
		}

		ContentResolver cr = context.getContentResolver();
		cr.bulkInsert(FeedbackUri.contentUri, contentValues);
	}

}
