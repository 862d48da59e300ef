/*
 * Runs one HTTP request on its own thread and reports the outcome as a BPMessage to the handler
 * given by setHandler, so that handler must be set before run(). run() picks a sender by TYPE:
 * plain GET, form POST, raw string POST and single-file upload go through Apache HttpClient, while
 * the hand-built multipart upload and the file download go through HttpURLConnection. On success
 * the open response stream is handed over with what SUCCESS; on the HttpClient paths a non-200
 * status gives ERROR_HTTPSTATUS, and any exception gives ERROR_SYSTEM. Result messages carry the
 * request id and the slot position in arg1. The optional event handler gets progress messages only
 * from the two HttpURLConnection paths.
 */
package com.evladex.mobile.datamanager.http.manager;


import com.evladex.mobile.datamanager.http.common.HttpException;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public  class BPConnector implements Runnable {
	
	public static final String BPCONNECTOR_TYPE_GET	 			= "GET";
	public static final String BPCONNECTOR_TYPE_POST		 	= "POST";
	
	
	/**
	 * Keys into data: body holds the StringBuilder sent by CUSTOM_BODY, key and file_path name the
	 * form field and local file for FILE_UPLOAD, and save_file_path is where FILE_DOWNLOAD writes.
	 */
	public static final String BPCONNECTOR_TYPE_BODY			= "body"; 
	
	/** 파일업로드 **/
	public static final String BPCONNECTOR_TYPE_FILE_KEY		= "key";
	public static final String BPCONNECTOR_TYPE_FILE_PATH		= "file_path";
	public static final String BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH = "save_file_path";		/* 다운로드 */
	
	/**
	 * Progress codes placed in what of messages to the event handler: 0 at start, 1 after each
	 * chunk sent, 2 at the end.
	 */
	public static final int START_PROGRESS = 0;
	public static final int ING_PROGRESS = START_PROGRESS + 1;
	public static final int END_PROGRESS = START_PROGRESS + 2;
	
	/** Type **/
	public enum TYPE {
		GET,
		POST,
		FILE_UPLOAD,
		CUSTOM_BODY,
		MULTI_UPLOAD,
		FILE_DOWNLOAD		/* GET으로 구현 */
	};
	
	/**
	 * Chooses the sender in run(); a null type makes the switch throw NullPointerException, which
	 * run() reports as ERROR_SYSTEM.
	 */
	protected TYPE type;
	protected String url;
	/**
	 * Payload whose expected contents depend on type: String values for POST, the keyed entries
	 * above for the file and body types, and optional String fields for MULTI_UPLOAD.
	 */
	protected HashMap<String, ?> data;
	protected int id;
	/**
	 * Slot index assigned through setPosition before run(); it is echoed in arg1 of every result
	 * message so the receiver can tell which slot finished.
	 */
	protected int position;
	/**
	 * Local files and their matching form field names, read only by MULTI_UPLOAD and filled only
	 * by the longer constructor.
	 */
	protected ArrayList<String> filePaths;
	protected ArrayList<String> formDataName;
	
	protected HeaderInfo header;
	
	/**
	 * Dereferenced on every error path and on every success that has a body, including inside
	 * run()'s catch blocks.
	 */
	private IBPHandler mBPConnectorHandler;
	
	private IBPHandler mEventHandler;		// Progress Event를 받기 위한 핸들러
	
	/**
	 * Leaves formDataName and filePaths null, so a MULTI_UPLOAD built this way sends only the data
	 * fields.
	 */
	BPConnector (String _url, TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo _header) {
		url=_url;
		type=_type;
		data=_data;
		id=_id;
		header = _header;
	}

	/** filePaths 추가된 버젼 **/
	BPConnector (String _url, TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo _header, ArrayList<String> _formDataName, ArrayList<String> _filePaths) {
		url=_url;
		type=_type;
		data=_data;
		id=_id;
		header = _header;
		formDataName = _formDataName;
		filePaths = _filePaths;
	}
	
	public void setPosition(int position) {
		this.position=position;
	}
	
	public void setHandler(IBPHandler handler) {
		mBPConnectorHandler=handler;
	}
	
	public void setEventHandler(IBPHandler handler) {
		mEventHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			switch(type) {
			case GET: 
				http_get();
				break;
			case POST:
				http_post();
				break;
			case FILE_UPLOAD:
				file_upload();
				break;
			case CUSTOM_BODY:
				html_send();
				break;
			case MULTI_UPLOAD:
				multiUpload();
				break;
			case FILE_DOWNLOAD:
				file_download();
				break;
			// Every TYPE value has a case above, so this branch is not reached and would send no
			// message.
			default:
				break;
			}
			
		} catch (UnsupportedEncodingException e) {
			// All four catch blocks build the same ERROR_SYSTEM message with the exception text;
			// the two narrower types subclass IOException and must stay above it or the code will
			// not compile.
			BPMessage msg = new BPMessage();
			msg.arg1 = position;
			msg.id = id;
			msg.obj = null;
			msg.what = HttpException.ERROR_SYSTEM;
			msg.errorMsg = e.getMessage();
			mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			BPMessage msg = new BPMessage();
			msg.arg1 = position;
			msg.id = id;
			msg.obj = null;
			msg.what = HttpException.ERROR_SYSTEM;
			msg.errorMsg = e.getMessage();
			mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			BPMessage msg = new BPMessage();
			msg.arg1 = position;
			msg.id = id;
			msg.obj = null;
			msg.what = HttpException.ERROR_SYSTEM;
			msg.errorMsg = e.getMessage();
			mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			BPMessage msg = new BPMessage();
			msg.arg1 = position;
			msg.id = id;
			msg.obj = null;
			msg.what = HttpException.ERROR_SYSTEM;
			msg.errorMsg = e.getMessage();
			mBPConnectorHandler.handleMessage(msg);
			e.printStackTrace();
		}

		
	}

	//핸들러에 메세지 전달
	public void messageHandling(InputStream is) {
		// Tags a successful response stream with this request's id and slot.
		BPMessage msg= new BPMessage();
		msg.arg1=position;
		msg.id=id;
		msg.obj=is;
		// The stream goes to the handler still open and unread.
		msg.what=HttpException.SUCCESS;
		mBPConnectorHandler.handleMessage(msg);
	}
	
	/**
	 * Forwards a ready-made message unchanged; nothing here fills in id or position.
	 */
	public void messageHandling(BPMessage msg) {
		mBPConnectorHandler.handleMessage(msg);
	}

	/** Header 설정 */
	private <T extends HttpRequestBase> T setClientHeader(T httpPost){
		// Copies the first size() keys with their values onto the request; setHeader replaces
		// rather than adds, so each name appears once.
		String[] keys =header.getKeys();
		int header_size = header.size();
		for(int i=0;i<header_size;i++) httpPost.setHeader(keys[i], header.get(keys[i]));
		
		return httpPost;
	}
	
	/** Get */
	public void http_get() throws Exception {
		// A new client per call, so no connection or cookie state carries over between requests.
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();	
		if(header!=null)  httpGet = setClientHeader(httpGet);							// Header 설정.
		
		HttpResponse response = httpClient.execute(httpGet);
		// Any status other than 200, including other 2xx codes such as 204, is reported as
		// ERROR_HTTPSTATUS with the code as text, e.g. errorMsg "404".
		int errorCode = HttpException.isSuccess(response);
		if(errorCode!=HttpException.SUCCESS) {
			BPMessage msg= new BPMessage();
			msg.arg1=position;
			msg.id=id;
			msg.obj=null;
			msg.what=HttpException.ERROR_HTTPSTATUS;
			msg.errorMsg = Integer.toString(errorCode);
			mBPConnectorHandler.handleMessage(msg);
		}
		else {	
			HttpEntity entity = response.getEntity();   	
			// With status 200 but no entity, no message is sent at all, so the receiver gets no
			// reply for this request.
			if (entity != null) {  
		         InputStream input_stream = entity.getContent();  //응답 데이터
		         messageHandling(input_stream);
			 }  
		}	 
	}
	
	/** POST */
    public void http_post() throws UnsupportedEncodingException,
                            ClientProtocolException, IOException {
        HttpPost httpPost = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();	    	
        
        if(header!=null)  httpPost = setClientHeader(httpPost);							// Header 설정.        

        List<NameValuePair> value_list = new ArrayList<NameValuePair>();
        // Every value must be a String; any other type fails the cast with ClassCastException,
        // reported by run() as ERROR_SYSTEM. An empty map sends an empty form body.
        int map_size = data.size();
        String[] keys=new String[map_size];
        data.keySet().toArray(keys);
        
        for(int i=0;i<map_size;i++) value_list.add(new BasicNameValuePair(keys[i], (String) data.get(keys[i])));
        
        // Without a charset argument, UrlEncodedFormEntity encodes the pairs as ISO-8859-1.
        httpPost.setEntity(new UrlEncodedFormEntity(value_list));           
        
        HttpResponse response = httpClient.execute(httpPost);
        int errorCode = HttpException.isSuccess(response);
        if(errorCode!=HttpException.SUCCESS) {
			BPMessage msg= new BPMessage();
			msg.arg1=position;
			msg.id=id;
			msg.obj=null;
			msg.what=HttpException.ERROR_HTTPSTATUS;
			msg.errorMsg = Integer.toString(errorCode);
			mBPConnectorHandler.handleMessage(msg);
		}
		else {	
			HttpEntity entity = response.getEntity();   	
			if (entity != null) {  
		         InputStream input_stream = entity.getContent();  //응답 데이터
		         messageHandling(input_stream);
			 }  
		}	
    }
    
    public void html_send() throws UnsupportedEncodingException, ClientProtocolException, IOException {
        HttpPost httpPost = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();	   
        
        if(header!=null) httpPost = setClientHeader(httpPost);
        
        // The body must be stored as a StringBuilder under body; a String there fails the cast and
        // is reported as ERROR_SYSTEM.
        StringBuilder sb=(StringBuilder) data.get(BPCONNECTOR_TYPE_BODY); 
        
        // The encoding comes from the header's charset entry.
        StringEntity se=new StringEntity(sb.toString(), header.get("charset"));      
        
        httpPost.setEntity(se);

        HttpResponse response = httpClient.execute(httpPost);
        int errorCode = HttpException.isSuccess(response);
        if(errorCode!=HttpException.SUCCESS) {
			BPMessage msg= new BPMessage();
			msg.arg1=position;
			msg.id=id;
			msg.obj=null;
			msg.what=HttpException.ERROR_HTTPSTATUS;
			msg.errorMsg = Integer.toString(errorCode);
			mBPConnectorHandler.handleMessage(msg);
		}
		else {	
			HttpEntity entity = response.getEntity();   	
			if (entity != null) {  
		         InputStream input_stream = entity.getContent();  //응답 데이터
		         messageHandling(input_stream);
			 }  
		}	
	}
    
    /** file upload */
	public void file_upload() throws Exception {
		// Both values are read as Strings; a missing file_path gives a null path, new File then
		// throws NullPointerException, and run() reports ERROR_SYSTEM.
		String path = (String) data.get(BPCONNECTOR_TYPE_FILE_PATH);
		String key = (String) data.get(BPCONNECTOR_TYPE_FILE_KEY);
		File file = new File(path);           
	        
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(url);

		if(header!=null)  post = setClientHeader(post);										// Header 설정.

       FileBody bin = new FileBody(file); 

       // The file goes as one multipart part named by key, streamed from disk when the request
       // executes.
       MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
       reqEntity.addPart(key, bin);
       post.setEntity(reqEntity);
       HttpResponse response = httpClient.execute(post);
       int errorCode = HttpException.isSuccess(response);
       if(errorCode!=HttpException.SUCCESS) {
			BPMessage msg= new BPMessage();
			msg.arg1=position;
			msg.id=id;
			msg.obj=null;
			msg.what=HttpException.ERROR_HTTPSTATUS;
			msg.errorMsg = Integer.toString(errorCode);
			mBPConnectorHandler.handleMessage(msg);
			// Returns early so no success message follows the error one.
			return;
       }
       
       HttpEntity resEntity = response.getEntity();
       
       if (resEntity != null) {
    	   // The handler reads the stream on its own thread, so the request stays open for it.
    	   InputStream input_stream = resEntity.getContent();  //응답 데이터
	       messageHandling(input_stream);
       }
		
	}
	
	/** 한시 파일 다운로드*/
	private void file_download() throws Exception {  
      int iDownloadedSize = 0;  
		
		// This path never checks the status: an error status makes getInputStream throw
		// IOException, reported as ERROR_SYSTEM rather than ERROR_HTTPSTATUS, and the entries in
		// header are not applied.
		URL urlObj = new URL(url);  
		HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();  
		urlConnection.setDoInput(true);  
		// 보낼 본문이 없는 GET이므로 output은 쓰지 않는다 (true면 POST로 바뀐다).
		urlConnection.setDoOutput(false);  
		urlConnection.setUseCaches(false);  
		urlConnection.setRequestMethod("GET");  
		urlConnection.setRequestProperty("Connection", "Keep-Alive");   
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=***");  
		urlConnection.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
		urlConnection.connect();  		
		
		String strPath = (String) data.get(BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH);
		File file = new File(strPath);  
      
	   // Opens the target before the body is read, creating the file or emptying an existing one.
	   FileOutputStream fileOutput = new FileOutputStream(file);  
	   InputStream inputStream = urlConnection.getInputStream();  
      
		// Content length from the response, or -1 when the server does not state one; the START
		// message then carries "-1".
		int iTotalSize = urlConnection.getContentLength();  
		
		// The same message object is sent for START and END, so obj holds the total size both
		// times; no ING messages are sent on this path.
		BPMessage msg = new BPMessage();
		msg.id = id;
		msg.obj = String.valueOf(iTotalSize);
	   msg.what = START_PROGRESS;
	   
	   if(mEventHandler!=null) mEventHandler.handleMessage(msg);
	   
		byte[] buffer = new byte[1024];  
		int bufferLength = 0;   
		// Copies each chunk exactly as read and stops when read returns -1 at end of stream.
		while ( (bufferLength = inputStream.read(buffer)) > 0 ) {  
			fileOutput.write(buffer, 0, bufferLength);   
			iDownloadedSize += bufferLength;  
		}  
		fileOutput.close();
		
		msg.what = END_PROGRESS;
		if(mEventHandler!=null) mEventHandler.handleMessage(msg);
		
		// 끝나면, 콜백 메시지 처리
		messageHandling(urlConnection.getInputStream());
 
	}
		
    /** Multi Upload */
	private void multiUpload() throws Exception{  
		// Builds the multipart/form-data body by hand: each part opens with --***** and CRLF and
		// the body ends with --*****--, so that boundary text must not occur inside any file or
		// value.
		String lineEnd = "\r\n";  
		String twoHyphens = "--";  
		String boundary =  "*****";  
	  
		int bytesRead, bytesAvailable, bufferSize;  
		int maxBufferSize = 1024;  
		
		URL connectUrl = new URL(url);  
		
		// open connection   
		HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();   
		// setDoOutput(true) makes this a request with a body, streamed through getOutputStream
		// before the reply is read.
		conn.setDoInput(true);   
		conn.setDoOutput(true);   
		conn.setUseCaches(false);  
		conn.setRequestMethod("POST");   
		conn.setRequestProperty("Connection", "Keep-Alive");   
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);   
		conn.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
		
		// write data
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
		// One message object is reused for every progress event of every file, so a handler that
		// keeps a reference sees it change; arg1 stays 0.
		BPMessage msg = new BPMessage();
		if( filePaths != null && !filePaths.isEmpty() ) {
			
			int index=0;
			for(String entity : filePaths)
			{
				if(entity == null) continue;
				
				File attachFile = new File(entity);
				// length() is cast to int, so a file over Integer.MAX_VALUE bytes reports a wrong
				// total; a missing file gives 0 here and FileInputStream below throws
				// FileNotFoundException.
				int attachFileSize = (int) attachFile.length();
				int sendingDataSize = 0;
				
				msg.id = id;
				msg.obj = String.valueOf(attachFileSize);
				msg.what = START_PROGRESS;
				if(mEventHandler!=null) mEventHandler.handleMessage(msg);
				
				FileInputStream objFileInputStream = new FileInputStream(entity);   
				
				dos.writeBytes(twoHyphens + boundary + lineEnd);   
				
				// formDataName is indexed in step with filePaths, so it needs at least as many
				// names as there are non-null paths. The names are written as UTF-8.
				dos.write( ("Content-Disposition: form-data; name=\"" + formDataName.get(index) + "\";filename=\"" + attachFile.getName() + "\"" + "\r\n").getBytes("UTF-8") );   
				dos.writeBytes(lineEnd);   

				bytesAvailable = objFileInputStream.available();   

				// Each read asks for at most 1024 bytes and no more than available() reports; for
				// a 2500-byte file whose available() gives the remaining count, reads are 1024,
				// 1024 and 452, and ING reports 1024, 2048 and 2500. An empty file gets a
				// zero-length buffer and its part goes out with no content.
				bufferSize = Math.min(bytesAvailable, maxBufferSize);   
				byte[] buffer = new byte[bufferSize];   

				// read file   
				bytesRead = objFileInputStream.read(buffer, 0, bufferSize);   
				while (bytesRead > 0)   {   
					sendingDataSize += bytesRead;
					msg.obj = String.valueOf(sendingDataSize);
					msg.what = ING_PROGRESS;
					if(mEventHandler!=null) mEventHandler.handleMessage(msg);
					
					// Writes only the bytes this read returned.
					dos.write(buffer, 0, bytesRead);   
					// Once available() reaches 0 the next read asks for 0 bytes and returns 0,
					// which ends the loop.
					bytesAvailable = objFileInputStream.available();   
					bufferSize = Math.min(bytesAvailable, maxBufferSize);   
					bytesRead = objFileInputStream.read(buffer, 0, bufferSize);   
				}   
				dos.writeBytes(lineEnd);   
				objFileInputStream.close(); 
				
				// obj still holds the total bytes sent for this file when END goes out.
				msg.what = END_PROGRESS;
				if(mEventHandler!=null) mEventHandler.handleMessage(msg);	//파일하나에 대한 업로드 끝.  
				
				index++;
			}
		}
		  
		// A null map sends no fields; otherwise a shallow copy is walked and entries with null
		// values are skipped.
		if(data==null) ;
		else {
			HashMap<String, String> mapConvert = (HashMap<String, String>)data.clone();
			for(Map.Entry<String, String> entity : mapConvert.entrySet()) {
				if(entity.getValue() != null) {
					dos.writeBytes(twoHyphens + boundary + lineEnd);   
					// writeBytes keeps only the low byte of each char, so a field name goes out
					// unchanged only when it is ASCII.
					dos.writeBytes("Content-Disposition: form-data; name=\"" + entity.getKey() + "\"" + "\r\n" );   
					dos.writeBytes(lineEnd);   
					  
					// Values are URL-encoded as UTF-8 before writing, so a space arrives as + and
					// é as %C3%A9; a non-String value fails the cast here and is reported as
					// ERROR_SYSTEM.
					String strValue = URLEncoder.encode(entity.getValue(), "UTF-8");
					dos.writeBytes(strValue);   
					dos.writeBytes(lineEnd);  
				}
			}
		}
		   
		// closing boundary   
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);   
		// After the flush, getInputStream completes the request and waits for the reply; as in the
		// download path, an error status makes it throw and run() reports ERROR_SYSTEM.
		dos.flush();   


       //일단 모두다 HTTP 업로드 시킨다음 응답결과 온다.
		messageHandling(conn.getInputStream());
         
	}

}
