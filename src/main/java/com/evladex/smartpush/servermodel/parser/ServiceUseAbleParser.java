/*
 * Parses the service-availability response into a PushTo. The code is the server's resultCode, and
 * on RESULT_CODE_200 the data is the pushType string, otherwise the empty string. Read failures
 * and malformed or incomplete JSON give C_PARSER_ERROR.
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

public class ServiceUseAbleParser implements Parser {

	@Override
	public Object dataParser(InputStream responseData) {
		StringBuilder sb = new StringBuilder();
		String resultObj = "";

		PushTo pushTo = new PushTo();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseData, "UTF-8")); 
			while ( true ) {
				int ch = reader.read();
				if(ch == -1) break;
				sb.append((char)ch);
			}

			Log.i("INFO", sb + ""); 
			try {
				JSONTokener tokener = new JSONTokener(sb.toString());
				JSONObject jsonObj = new JSONObject(tokener);

				String resultCode = jsonObj.getString("resultCode");
				if(resultCode.equals(PushErrorCode.RESULT_CODE_200)) {
					// A 200 response without pushType throws here, so the code becomes
					// C_PARSER_ERROR and the data stays empty.
					resultObj = jsonObj.getString("pushType");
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

		// Data is set on every path, so callers always get a String, which is empty unless a
		// pushType was read.
		pushTo.setData(resultObj);
		return pushTo;
	}
}
