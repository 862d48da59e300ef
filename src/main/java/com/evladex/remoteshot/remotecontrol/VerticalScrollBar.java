package com.evladex.remoteshot.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evladex.remoteshot.R;

/**
 * 세로형태의 스크롤바 View
 *
 */
public class VerticalScrollBar extends RelativeLayout {
	private ImageView iv_indicator;
	private ImageView iv_scrollBackground;
	private int indicatorPosition = 0; 			/**< 스크롤바 인디케이터의 값  0 ~ 100*/
	private float firstY; 					   	/**< 터치시 초기 Y값 */
	private int firstPosition;					/**< 터치시 초기 인디케이터 값 */
	private float moveY;						/**< 터치시 Y값 변화량 */
	private OnScrollListener mScrollListener; 	/**< 스크롤 이벤트 리스너*/
	
	public VerticalScrollBar(Context context) {
		this(context, null);
	}
	
	public VerticalScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
		initApp();
	}
	
	/**
	 * Layout 초기화
	 */
	private void initLayout(){
		LayoutInflater.from(getContext()).inflate(R.layout.vertical_scroll_bar, this);
		iv_indicator = (ImageView)findViewById(R.id.btn_verticalscrollbar_indicator);
		iv_scrollBackground = (ImageView)findViewById(R.id.iv_verticalscrollbar_scrollbar);
	}
	
	/**
	 * Application Data 초기화
	 */
	private void initApp(){
		iv_scrollBackground.setOnTouchListener(mIndicatorTouch);
		iv_indicator.setOnTouchListener(mIndicatorTouch);
	}

	/**
	 * 스크롤바 Touch 이벤트 리스너
	 */
	private OnTouchListener mIndicatorTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				firstY = event.getRawY();
				firstPosition = indicatorPosition;
				return true;
				
			case MotionEvent.ACTION_MOVE:
				moveY = event.getRawY() - firstY;
				// The change is measured from where the touch began, so a drag made of small moves
				// ends where one big move would. A finger movement upward raises the value. The
				// change is given as a percentage of the track height, e.g. 50 px up on a 500 px
				// track adds 10.
				setScrollPosition(firstPosition + (int)((moveY*-100)/iv_scrollBackground.getHeight()));
				return true;
				
			case MotionEvent.ACTION_UP:
				// The listener is told about the result only when the finger is lifted, not during
				// the drag.
				if (mScrollListener != null){
					mScrollListener.onScrollFinished(indicatorPosition);
				}
				break;
				
			default:
				break;
			}
			// ACTION_UP returns false, so the event is still passed on after the listener has been
			// told.
			return false;
		}
		
	};
	
	/**
	 * 인디케이터 위치 값을 설정
	 * @param positionY 변경할 값 만큼의 Y값. (단 상하 Screen Size안에서만 가능)
	 */
	public void setScrollYPosition(int positionY){
		// Moves the indicator by a pixel offset without changing indicatorPosition, so the next
		// layout pass puts it back.
		int changedY = iv_indicator.getTop() + positionY;
		if(changedY < 0  ){
			changedY = 0 ;
		} else if(changedY > iv_scrollBackground.getHeight()-iv_indicator.getHeight()) {
			changedY = iv_scrollBackground.getHeight()-iv_indicator.getHeight();
		}
		iv_indicator.layout(iv_indicator.getLeft(), changedY
				, iv_indicator.getRight(), changedY + iv_indicator.getHeight() );
	}
	
	/**
	 * 스크롤바 위치 설정 0~100 범위 설정
	 * @param position 설정 할 값
	 */
	public void setScrollPosition(int position){
		if(position < 0  ){
			position = 0 ;
		} else if(position > 100 ) {
			position = 100 ;
		}
		
		indicatorPosition = position ;
			
		// The indicator is not moved here. onLayout places it from indicatorPosition.
		requestLayout();
	}
	
	/**
	 * 스크롤 이벤트 리스너 설정
	 * @param mScrollListener 이벤트 리스너
	 */
	public void setOnScrollListener(OnScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}
	
	/**
	 * 스크롤 이벤트 리스너 Interface
	 */
	public interface OnScrollListener{
		public void onScrollFinished(int scrollIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//Layout 변경시 Y위치 변경
		int changedY = (100 - indicatorPosition) *iv_scrollBackground.getHeight()/100;
		if(changedY > iv_scrollBackground.getHeight()-iv_indicator.getHeight()) {
			changedY = iv_scrollBackground.getHeight()-iv_indicator.getHeight();
		} else if(changedY < 0  ){
			changedY = 0 ;
		} 
		iv_indicator.layout(iv_indicator.getLeft(), changedY
				, iv_indicator.getRight(), changedY + iv_indicator.getHeight() );
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		iv_indicator.setEnabled(enabled);
		iv_scrollBackground.setEnabled(enabled);
	}
}
