/*
 * Rebuilds messages from a byte stream. addData queues incoming bytes. run looks for a 10-byte
 * header whose text starts with one of ConstValues.DATA_HEADER, sliding forward one byte at a time
 * until one matches, and uses that entry's index as the command code. Header bytes 6 to 9 hold an
 * int. For code 0 the int is the payload length: receivedHeader is set, and once that many bytes
 * are queued they go to the handler as MESSAGE_READ with ARG_IMAGE. For any other code the int is
 * sent at once as arg2, with arg1 set to code plus ARG_IMAGE.
 */
package com.evladex.remoteshot.remotecontrol;

import android.os.Handler;

import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrameProcessThread extends Thread 
{
	private static final String TAG = "FrameProcessThread";
	
	private Handler mHandler;
	/**
	 * Boxed bytes filled by addData and drained by run; LinkedBlockingQueue lets the two threads
	 * share it.
	 */
	private BlockingQueue<Byte> streamDatas;
	private boolean isThreadRun;
	/**
	 * True from a valid code-0 header until its payload has been taken from the queue.
	 */
	private boolean receivedHeader;
	private boolean isHeader; 
	private int totalLength;
	/**
	 * Index of the DATA_HEADER entry that the current header matched.
	 */
	private int commandCode;
	
	public void setHandler( Handler mHandler )
	{
		this.mHandler = mHandler;
	}
	
	public void setThreadRun( boolean isRun )
	{
		isThreadRun = isRun;
	}
	
	public FrameProcessThread( Handler mHandler )
	{
		this.mHandler = mHandler;
		
		streamDatas = new LinkedBlockingQueue<Byte>();
		isThreadRun = true;
	}
	
	public void run()
	{
		byte[] headerBuffer;
		byte[] lengthBuffer = new byte[4];
		
		receivedHeader = false;
		
		LogWrite.i( TAG, "Start Frame Process Thread" );
		
		while( isThreadRun )
		{
			if( !receivedHeader )
			{
				// Waits until a whole header's worth of bytes is queued before reading one.
				if( streamDatas.size() >= 10 )
				{
					headerBuffer = new byte[10];
					
					for( int i=0; i<10; i++ )
					{
						try 
						{
							headerBuffer[i] = streamDatas.take().byteValue();
						} 
						catch (InterruptedException e) 
						{
							LogWrite.e(TAG, "streamDatas.take().byteValue() InterruptedException " + e.getMessage());
						}
					}
					
					// Decoded with the platform default charset only so it can be compared with
					// the DATA_HEADER strings.
					String headerStr = new String( headerBuffer, 0, headerBuffer.length );
					
					LogWrite.d( TAG, "Header Checking : " + headerStr + ", 현재 데이터 길이 : " + streamDatas.size() );

					isHeader = false;
					
					while( !isHeader )
					{
						// If more than one entry matches, the later index is kept, because the
						// loop does not stop at the first match.
						for( int i=0; i<ConstValues.DATA_HEADER.length; i++ )
						{
							if( headerStr.startsWith( ConstValues.DATA_HEADER[i] ) )
							{
								isHeader = true;
								commandCode = i;
							}
						}				
						
						if( !isHeader )
						{
							// 한 바이트씩 밀어서 다음 위치에서 Header를 다시 찾는다.
							for( int i=1; i<headerBuffer.length; i++ )
							{
								headerBuffer[i-1] = headerBuffer[i];
							}
							
							try 
							{
								// Blocks until the next byte arrives, so the search keeps moving
								// through the stream.
								headerBuffer[9] = streamDatas.take().byteValue();
							} 
							catch (InterruptedException e) 
							{
								LogWrite.e(TAG, "streamDatas.take() InterruptedException " + e.getMessage());
							}
							
							headerStr = new String( headerBuffer, 0, headerBuffer.length );
						}
					}
					
					// Header 검증 완료
					//  - commandCode가 (0)일 경우 1장이 넘는 Frame이므로 Frame의 Total Length만 저장해 놓는다.
					//  - 결과 값은 byte[] 이건 데이터(String 형태)이므로 byte[]를 Integer로 변환해 줘야 한다.
					//  - (0)이 아닌 경우(메시지인 경우)는 Handler 쪽으로 메시지를 넘기게 된다.
					lengthBuffer[0] = headerBuffer[6];
					// The length or argument comes from the last four header bytes, in whatever
					// order byteArrayToInt expects.
					lengthBuffer[1] = headerBuffer[7];
					lengthBuffer[2] = headerBuffer[8];
					lengthBuffer[3] = headerBuffer[9];
					
					if( commandCode == 0 )
					{
						totalLength = RemoteConnectUtil.byteArrayToInt( lengthBuffer );
						// A negative length leaves receivedHeader false, so the next bytes are
						// scanned for a new header.
						if( totalLength >= 0 )
						{
							receivedHeader = true;
						}
						else
						{
							LogWrite.e( TAG, "Invalid frame length : " + totalLength );
						}
					}
					else
					{
						// Messages other than frames carry their value in arg2 and have no byte
						// payload.
						int arg_data = RemoteConnectUtil.byteArrayToInt( lengthBuffer );
						
						// 전달할 데이터는 Preview 데이터가 아니라서 Handler에서는 byte[]로 전달하지 않아도 된다.
						mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_READ, 
								commandCode + ConstValues.ARG_IMAGE, arg_data ).sendToTarget();
					}
				}
				else
				{
					synchronized (this)
					{
						try
						{
							// addData 후의 notify를 놓치지 않도록 lock 안에서 다시 확인하고 기다린다.
							if( streamDatas.size() < 10 ) wait();
						}
						catch (InterruptedException e)
						{
							LogWrite.e(TAG, "run() InterruptedException " + e.getMessage());
						}
					}
				}
			}
			else
			{
				LogWrite.d( TAG, "데이터 확인 중, 받아야 할 크기 : " + totalLength 
						+ ", 현재 받은 크기 : " + streamDatas.size() );
				
				// Waits for the whole payload; for example, with totalLength 5000 and 3000 bytes
				// queued, it sleeps 100 ms and checks again.
				if( totalLength <= streamDatas.size() )
				{
					byte[] totalBuffer = new byte[totalLength];
					for( int i=0; i<totalLength; i++ )
					{
						try 
						{
							totalBuffer[i] = streamDatas.take().byteValue();
						} 
						catch (InterruptedException e) 
						{
							LogWrite.e(TAG, "streamDatas.take().byteValue() data InterruptedException " + e.getMessage());
						}
					}
					
					LogWrite.d(TAG, "Preview 데이터 완성, Last Total Length : " + totalLength + ", Data Size : " + totalBuffer.length );
					
					// Reset before sending, so the next pass looks for a header again.
					receivedHeader = false;
					
					// 수신된 데이터를 Handler에 넘겨줌
					mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_READ, 
								ConstValues.ARG_IMAGE, -1, totalBuffer ).sendToTarget();					
				}
				else
				{
					try 
					{
						Thread.sleep( 100 );
					} 
					catch (InterruptedException e) 
					{
						LogWrite.e(TAG, "Thread.sleep(100) InterruptedException " + e.getMessage());
					}
				}
			}			
		}
	}
	
	public void addData( byte[] addbuffer, int size )
	{
		for( int i=0; i<size; i++ )
		{
			// offer on this unbounded queue adds each byte; only the first size bytes of addbuffer
			// are used, so size must not exceed its length.
			streamDatas.offer( new Byte( addbuffer[i] ) );
		}
		
		LogWrite.d(TAG, "addData streamDatas length=" + streamDatas.size() + ", addbuffer size=" + size );
	}
}
