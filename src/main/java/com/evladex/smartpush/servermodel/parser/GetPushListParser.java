/*
 * Turns a push-history response into a PushTo whose code is resultCode and whose data is a list of
 * PushItemEntity. The body is read fully as UTF-8, logged, then parsed. Only on RESULT_CODE_200 is
 * the notiList field re-tokenized as an array, with each element mapped to an entity whose message
 * passes through Utils.unescape. Read and JSON failures set C_PARSER_ERROR.
 */
package com.evladex.smartpush.servermodel.parser;

import android.util.Log;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.smartpush.entity.PushItemEntity;
import com.evladex.smartpush.entity.PushTo;
import com.evladex.smartpush.servermodel.PushErrorCode;
import com.evladex.smartpush.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetPushListParser implements Parser{

	@Override
	public Object dataParser(InputStream responseData) {
		StringBuilder sb = new StringBuilder();
		// Stays null only when reading the stream fails; once JSON parsing starts the list exists,
		// so on JSON errors the caller gets an empty or partly filled list.
		ArrayList<PushItemEntity> arrPushList = null;

		PushTo pushTo = new PushTo();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseData, "UTF-8")); 
			while( true ) {
				int ch = reader.read();
				if( ch == -1 ) {
					break;
				}
				sb.append((char)ch);
			}

			Log.i("INFO", sb + "");

			JSONTokener tokener;
			try {
				arrPushList = new ArrayList<PushItemEntity>();
				tokener = new JSONTokener(sb.toString());
				JSONObject jsonObj = new JSONObject(tokener);
				String resultCode = jsonObj.getString("resultCode");
				if(resultCode.equals(PushErrorCode.RESULT_CODE_200)) {
					// optString turns the field into text, whether the server sent an array or a
					// string holding one, and a fresh tokener parses that text back.
					JSONArray pushListArray = (JSONArray)new JSONTokener(jsonObj.optString("notiList")).nextValue();

					int arrayLength = pushListArray.length();
					for (int i = 0; i < arrayLength; i++) {
						PushItemEntity item = new PushItemEntity();
						// Fields missing from an element become empty strings through optString; a
						// non-object element throws and stops the loop, leaving the earlier items
						// in the list.
						item.setMessage(Utils.unescape(pushListArray.getJSONObject(i).optString("message")));
						item.setCreateTime(pushListArray.getJSONObject(i).optString("created"));
						item.setStatus(pushListArray.getJSONObject(i).optString("status"));
						item.setIdx(pushListArray.getJSONObject(i).optString("idx"));
						item.setMsgTag(pushListArray.getJSONObject(i).optString("msgTag"));
						arrPushList.add(item);
					}
				}
				pushTo.setCode(resultCode);

			} catch (JSONException je) {
				pushTo.setCode(PushErrorCode.C_PARSER_ERROR);
				Log.e("PARSER", je.getMessage());
				je.printStackTrace();

			}
		} catch (MalformedURLException me) {
			pushTo.setCode(PushErrorCode.C_PARSER_ERROR);
			Log.e("PARSER", me.getMessage());
			me.printStackTrace();

		} catch (IOException ioe) {
			pushTo.setCode(PushErrorCode.C_PARSER_ERROR);
			Log.e("PARSER", ioe.getMessage());
			ioe.printStackTrace();
		}

		pushTo.setData(arrPushList);
		return pushTo;
	}
}
