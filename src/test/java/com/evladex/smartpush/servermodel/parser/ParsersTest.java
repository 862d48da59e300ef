/*
 * Feeds fixed answer bodies straight into each parser and checks the code and data of the PushTo
 * it returns. A success code of "200" keeps the payload, and a refusal such as 501 keeps its code
 * with an empty payload. A body that is not the expected JSON gives code "00001", and the list
 * parser returns an empty list when nothing was read.
 */
package com.evladex.smartpush.servermodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.smartpush.entity.PushItemEntity;
import com.evladex.smartpush.entity.PushTo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The four parsers on good, refused and malformed server answers and on error pages. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Parsers read a stream, so the body is wrapped as UTF-8 bytes, and each parser here returns a
	 * PushTo.
	 */
	private static PushTo parse(Parser parser, String body) throws Exception {
		return (PushTo) parser.dataParser(new ByteArrayInputStream(body.getBytes("UTF-8")));
	}

	@Test
	public void authParserTakesTheKeyOnlyOnSuccess() throws Exception {
		PushTo good = parse(new AuthParser(), "{\"resultCode\":\"200\",\"authKey\":\"k1\"}");
		assertEquals("200", good.getCode());
		assertEquals("k1", good.getData());
		// A refusal keeps its code, and the key is dropped as an empty string even though the body
		// has one.
		PushTo refused = parse(new AuthParser(), "{\"resultCode\":\"501\",\"authKey\":\"k2\"}");
		assertEquals("501", refused.getCode());
		assertEquals("", refused.getData());
		// Truncated JSON gives the failure code "00001", and so does well-formed JSON without
		// authKey.
		PushTo malformed = parse(new AuthParser(), "{\"resultCode\":\"200\"");
		assertEquals("00001", malformed.getCode());
		assertEquals("", malformed.getData());
		assertEquals("00001", parse(new AuthParser(), "{\"resultCode\":\"200\"}").getCode());
	}

	@Test
	public void serviceUseAbleParserTakesThePushTypeOnlyOnSuccess() throws Exception {
		PushTo good = parse(new ServiceUseAbleParser(), "{\"resultCode\":\"200\",\"pushType\":\"mix\"}");
		assertEquals("200", good.getCode());
		assertEquals("mix", good.getData());
		PushTo refused = parse(new ServiceUseAbleParser(), "{\"resultCode\":\"501\"}");
		assertEquals("501", refused.getCode());
		assertEquals("", refused.getData());
		// An empty body cannot be parsed and gives "00001".
		assertEquals("00001", parse(new ServiceUseAbleParser(), "").getCode());
	}

	@Test
	public void generalParserGivesTheCodeOnly() throws Exception {
		PushTo good = parse(new GeneralParser(), "{\"resultCode\":\"500\",\"other\":1}");
		assertEquals("500", good.getCode());
		// The general parser sets no data, so getData is null rather than empty. A body with
		// "code" instead of "resultCode" fails.
		assertNull(good.getData());
		assertEquals("00001", parse(new GeneralParser(), "{\"code\":\"200\"}").getCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anErrorPageIsAFailureCodeInEveryParser() throws Exception {
		// An HTML error page counts as a failure in every parser.
		String page = "<html>503 Service Unavailable</html>";
		assertEquals("00001", parse(new AuthParser(), page).getCode());
		assertEquals("00001", parse(new ServiceUseAbleParser(), page).getCode());
		assertEquals("00001", parse(new GeneralParser(), page).getCode());
		PushTo list = parse(new GetPushListParser(), page);
		assertEquals("00001", list.getCode());
		// The list parser still returns an empty list rather than null, so its size can be read.
		assertEquals(0, ((ArrayList<PushItemEntity>) list.getData()).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushListParserReadsTheListAsArrayOrString() throws Exception {
		// The Java literal gives the JSON text line1\\nline2, which decodes to a backslash
		// followed by n; the parser turns that into a real line break.
		String item = "{\"message\":\"line1\\\\nline2\",\"created\":\"2014-01-05 13:20:00.0\",\"status\":\"n\",\"idx\":\"3\",\"msgTag\":\"t3\"}";
		PushTo good = parse(new GetPushListParser(), "{\"resultCode\":\"200\",\"notiList\":[" + item + ",{\"idx\":\"4\"}]}");
		assertEquals("200", good.getCode());
		ArrayList<PushItemEntity> list = (ArrayList<PushItemEntity>) good.getData();
		assertEquals(2, list.size());
		assertEquals("line1\nline2", list.get(0).getMessage());
		assertEquals("2014-01-05 13:20:00.0", list.get(0).getCreateTime());
		assertEquals("n", list.get(0).getStatus());
		assertEquals("t3", list.get(0).getMsgTag());
		// The second item has only idx, so its missing message reads as an empty string.
		assertEquals("", list.get(1).getMessage());

		// notiList may also arrive as a JSON string holding the array, with its quotes escaped so
		// that it nests.
		PushTo asString = parse(new GetPushListParser(), "{\"resultCode\":\"200\",\"notiList\":\"[" + item.replace("\"", "\\\"") + "]\"}");
		assertEquals(1, ((ArrayList<PushItemEntity>) asString.getData()).size());

		// Code 201 carries no list and gives an empty one.
		PushTo none = parse(new GetPushListParser(), "{\"resultCode\":\"201\"}");
		assertEquals("201", none.getCode());
		assertEquals(0, ((ArrayList<PushItemEntity>) none.getData()).size());
		// One bad item fails the whole answer: the code is "00001" and no partial list is
		// returned.
		PushTo malformed = parse(new GetPushListParser(), "{\"resultCode\":\"200\",\"notiList\":[{\"idx\":}]}");
		assertEquals("00001", malformed.getCode());
		assertEquals(0, ((ArrayList<PushItemEntity>) malformed.getData()).size());
	}
}
