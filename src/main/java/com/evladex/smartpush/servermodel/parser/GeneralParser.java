/*
 * Reads the response body as UTF-8 text, logs it, and returns a PushTo that carries only the
 * server's resultCode, with no data set. If the body cannot be read, is not a JSON object, or
 * lacks resultCode, the code is C_PARSER_ERROR instead.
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

public class GeneralParser implements Parser {

	@Override
	public Object dataParser(InputStream responseData) {
		StringBuilder sb = new StringBuilder();
		PushTo pushTo = new PushTo();
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseData, "UTF-8")); 
			// Reads one char at a time until end of stream; the reader has already decoded UTF-8,
			// so each int is a UTF-16 unit.
			while (true) {
				int ch = reader.read();
				if(ch == -1) {
					break;
				}
				sb.append((char)ch);
			}

			Log.i("INFO", sb + ""); 

			JSONTokener tokener;
			try {
				tokener = new JSONTokener(sb.toString());
				// A non-object body fails with the JSONException handled below.
				JSONObject jsonObj = new JSONObject(tokener);
				String resultCode = jsonObj.getString("resultCode");
				pushTo.setCode(resultCode);
				Log.i("PARSER", "resultCode=" + resultCode);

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

		return pushTo;
	}
}
