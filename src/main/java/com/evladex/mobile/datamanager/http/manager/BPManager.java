package com.evladex.mobile.datamanager.http.manager;

import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.mobile.datamanager.http.request.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class BPManager implements Subject {
	private static HashMap<String, Observer> observers;
	private static Queue<BPConnector> queue;
	private static Boolean[] array; 
	private static IBPHandler[] array_handler; 
	
	private static final int MAX_ARRAY_COUNT = 100;
	private static int auto_id;
	
	/*
	 * Per Thread(shot type) Communicator
	 */
	private BPManager() {
		
	}


	private static volatile BPManager uniqueManager;
	public static BPManager getManager() {
		if( uniqueManager == null ) {
			synchronized(BPManager.class) {
				if( uniqueManager == null ) {
					uniqueManager = new BPManager();
					
					observers = new HashMap<String,Observer>();
					queue = new LinkedList<BPConnector>();
					array = new Boolean[MAX_ARRAY_COUNT];
					array_handler= new IBPHandler[MAX_ARRAY_COUNT];
				}
			}
		}
		return uniqueManager;
	}
		
	public void makeHandler(final int position) {
		array_handler[position]=new IBPHandler() {			
			@Override
			public void handleMessage(BPMessage msg) {		// connector가 메세지를 보내면, 여기로 받아서 array clear 후 넘김
				// Frees this slot and starts the next queued connector in it before observers see
				// the message.
				remove(msg.arg1);						// 수행된 Connector 위치를 비우고				
				notifyObservers(msg);					// 실제 연결된 객체에 메세지 보내고.
			}
		};
	}
	
	// The queue, the slots and the observers are shared by caller and connector threads, so every
	// method that touches them holds the manager's lock.
	public synchronized void request(String _url, BPConnector.TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo header)
	{			
		// _id is the id of the observer that sent the request, so the reply reaches that observer.
		BPConnector connector = new BPConnector(_url, _type, _data, _id, header);
		queue.offer(connector);
	}
	
	public synchronized void request(String _url, BPConnector.TYPE _type, HashMap<String, ?> _data, int _id, HeaderInfo header, IBPHandler eventHandler, ArrayList<String> formDataName, ArrayList<String> filePaths) {
		BPConnector connector = new BPConnector(_url, _type, _data, _id,header, formDataName, filePaths);
		connector.setEventHandler(eventHandler);
		queue.offer(connector);
	}
	
	

	public synchronized void checkArray() {
		for(int i=0;i<MAX_ARRAY_COUNT;i++) {
			// Starts only one connector, in the first free slot out of 100; with all slots busy
			// nothing runs until a slot is freed.
			if(array[i]==null) { //비어있는 쓰레드를 찾았으면, 그 위치로 쓰레드 생성.
				execute(i);
				break;
			}
		}
	}
	
	//큐에서 쓰레드를 꺼내서 실행
	public synchronized void execute(int position) {
		BPConnector connector = queue.poll();
		if(connector!=null) {
			connector.setPosition(position);
			if(array_handler[position]==null) makeHandler(position);
			
			connector.setHandler(array_handler[position]);
			// Marks the slot as busy; checkArray treats only null as free.
			array[position]=true;
			Thread th = new Thread(connector);  
			th.start(); 
		}	
	}
	
	//쓰레드 실행이 끝났음. 현재 쓰레드 위치를 clear하고, 큐에서 새로운 쓰레드를 부른다.
	public void remove(int position) {		
		synchronized(this) {
			// Slot is cleared before execute so an empty queue leaves it free for checkArray.
			array[position] = null;
			execute(position);
		}
	}

	// id wraps around after 1000
	@Override
	public synchronized void registerObserver(Observer o) {		
		// Ids run 1 to 1001, then restart at 1, so a long-lived observer can be overwritten by a
		// newer one with the same id.
		if( auto_id > 1000 ) auto_id=0;

		auto_id++;

		o.setId(auto_id);
		observers.put(String.valueOf(auto_id), o);
	}

	@Override
	public synchronized void removeObserver(Observer o) {
		observers.remove(String.valueOf(o.getId()));
	}

	@Override
	public synchronized void notifyObservers(BPMessage msg) {
		Observer o = observers.get(String.valueOf(msg.id));
		if( o != null ) o.update(msg);
	}
}
