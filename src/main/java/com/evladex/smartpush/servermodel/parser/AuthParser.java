/*
 * Reads the whole HTTP response body as UTF-8, logs it, and parses it as a JSON object into a
 * PushTo whose code is the server's resultCode and whose data is the authKey string. The authKey
 * is read only when resultCode equals RESULT_CODE_200; otherwise the data stays the empty string.
 * Read failures and JSON failures are caught here and reported as C_PARSER_ERROR in the returned
 * PushTo.
 */
package com.evladex.smartpush.servermodel.parser;

import android.util.Log;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.smartpush.entity.PushTo;
import com.evladex.smartpush.servermodel.PushErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthParser implements Parser {

	@Override
	public Object dataParser(InputStream responseData) {
		StringBuilder sb = new StringBuilder();
		String resultObj = "";

		PushTo pushTo = new PushTo();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseData, "UTF-8")); 

			while(true) {
				int ch = reader.read();
				if(ch == -1) break;
				sb.append((char)ch);
			}

			Log.i("INFO", sb + ""); 
			try {
				JSONTokener tokener = new JSONTokener(sb.toString());
				// A body that is not a JSON object throws JSONException here and gives "00001".
				JSONObject jsonObj = new JSONObject(tokener);

				String resultCode = jsonObj.getString("resultCode");
				if(resultCode.equals(PushErrorCode.RESULT_CODE_200)) {
					// If resultCode is 200 but authKey is missing, getString throws, so the code
					// becomes C_PARSER_ERROR while resultObj stays empty.
					resultObj = jsonObj.getString("authKey");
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

		pushTo.setData(resultObj);
		return pushTo;
	}
}
