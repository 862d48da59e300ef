/*
 * Wraps one HTTP request made through the shared BPManager. The constructor registers the object
 * as an observer, and a send overload forwards the URL, method, body and headers together with
 * this object's id. The manager later calls update with the raw result. update unregisters the
 * object and hands the message to a new thread. That thread parses the response stream with the
 * injected parser and passes a rebuilt message to the response handler, so the parser and the
 * handler must be set before the response arrives.
 */
package com.evladex.mobile.datamanager.http.request;

import com.evladex.mobile.datamanager.http.manager.BPConnector;
import com.evladex.mobile.datamanager.http.manager.BPManager;
import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.manager.Subject;
import com.evladex.mobile.datamanager.http.parser.Parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BPHttpRequest implements Observer {
	private IBPHandler mRequestHandler;							//응답을 전달받을 핸들러
	private IBPHandler mEventConnectorHandler;					//요청 시 BPManager에 함께 넘겨줄 이벤트 핸들러
	private int id = -1;										//기본 아이디는 -1 입니다.
	private Subject subject;									//BPManager를 얻어옵니다.

	private Parser mParser;

	public BPHttpRequest() {
		subject = BPManager.getManager();
		// Registration happens at construction, even if send is never called; removeObserver
		// undoes it.
		subject.registerObserver(this);
	}

	public void setOnResponseListener(IBPHandler responseHandler) {
		mRequestHandler = responseHandler;
	}

	public void setOnEventLinstener(IBPHandler eventHandler) {
		mEventConnectorHandler = eventHandler;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	//네트워크계에서 작업이 완료되고 코드에서 받는 함수입니다.
	@Override
	public void update(Object data) {
		// Unregistering first stops this object from receiving later notifications from the
		// manager.
		subject.removeObserver(this);
		if (subject instanceof BPManager) {
			BPMessage msg = (BPMessage) data;

			ParseRunnable parsing = new ParseRunnable(msg);
			// Parsing runs on its own thread, so reading the stream does not block the thread that
			// called update.
			Thread thread = new Thread(parsing);
			thread.start();
		}
	}

	private class ParseRunnable implements Runnable {
		private BPMessage m_msg;

		public ParseRunnable(BPMessage _msg) {
			m_msg = _msg;
		}

		public void run() {
			Object o = null;
			// With no body object, o stays null and only what, arg2 and errorMsg carry information
			// to the handler.
			if (m_msg.obj != null) {
				o = mParser.dataParser((InputStream) m_msg.obj);
			}

			BPMessage msg = new BPMessage();
			// arg1 carries this request's id, so a handler shared by several requests can tell
			// them apart.
			msg.arg1 = id;
			msg.arg2 = m_msg.arg2;
			msg.obj = o;
			msg.errorMsg = m_msg.errorMsg;
			msg.what = m_msg.what;

			mRequestHandler.handleMessage(msg);
		}
	}

	public void removeObserver() {
		subject.removeObserver(this);
	}

	public void send(String url, BPConnector.TYPE type, HeaderInfo header) {
		// Only GET and POST issue a request here, always with no body; checkArray runs in every
		// case.
		if (type == BPConnector.TYPE.GET || type == BPConnector.TYPE.POST)
			((BPManager) subject).request(url, type, null, id, header);
		((BPManager) subject).checkArray();
	}

	public void send(String url, BPConnector.TYPE type, HashMap<String, ?> data, HeaderInfo header) {
		// GET is skipped in this overload, and the event handler is passed only when one was set.
		if (type != BPConnector.TYPE.GET) {
			if (mEventConnectorHandler != null)
				((BPManager) subject).request(url, type, data, id, header, mEventConnectorHandler, null, null);
			else
				((BPManager) subject).request(url, type, data, id, header);
		}
		((BPManager) subject).checkArray();

	}

	public void send(String url, BPConnector.TYPE type, HashMap<String, ?> data, HeaderInfo header, ArrayList<String> formDataName, ArrayList<String> filePaths) {
		if (type != BPConnector.TYPE.GET) {
			((BPManager) subject).request(url, type, data, id, header, mEventConnectorHandler, formDataName, filePaths);
		}
		((BPManager) subject).checkArray();

	}
	
	public void injectParser(Parser parser)
	{
		this.mParser = parser;
	}
}
