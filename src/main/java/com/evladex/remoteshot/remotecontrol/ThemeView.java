/*
 * Inflates a row of three theme choices and highlights one at a time. setNextItemSelect steps the
 * index 0, 1, 2 and back to 0. setSelectItem only changes which view is selected and leaves
 * currentSelectedItem as it was, so getCurrentSelectedItem reports the index last set by initApp
 * or setNextItemSelect.
 */
package com.evladex.remoteshot.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evladex.remoteshot.R;

/**
 * 테마 설정 선택 View
 *
 */
public class ThemeView extends LinearLayout {
	private Context mContext;
	private ImageView[] choiceViews;
	private int currentSelectedItem;
	
	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initLayout();
		initApp();
	}

	/**
	 * Layout 초기화
	 */
	private void initLayout() {
		LayoutInflater.from(mContext).inflate(R.layout.themeview, this);
		
		// The array length of three is the wrap-around bound that setNextItemSelect uses.
		choiceViews = new ImageView[3];
		choiceViews[0] = (ImageView) findViewById(R.id.btn_control_theme_choice_01);
		choiceViews[1] = (ImageView) findViewById(R.id.btn_control_theme_choice_02);
		choiceViews[2] = (ImageView) findViewById(R.id.btn_control_theme_choice_03);
		
	}

	/**
	 * Application Data 초기화
	 */
	private void initApp() {
		currentSelectedItem = 0;
		setSelectItem(currentSelectedItem);
	}
	
	public int getCurrentSelectedItem() {
		return currentSelectedItem;
	}
	
	public void setNextItemSelect() {
		currentSelectedItem ++;
		if(currentSelectedItem < 0) {
			currentSelectedItem = choiceViews.length -1;			
		}
		if(currentSelectedItem >= choiceViews.length ) {
			currentSelectedItem = 0;
		}
		setSelectItem(currentSelectedItem);
	}
	
	/**
	 * 선택한 아이템 설정
	 * @param index 선택하고자하는 Index
	 */
	public void setSelectItem(int index) {
		// An index outside 0 to 2 leaves every choice unselected.
		for (int i = 0; i < choiceViews.length; i++) {
			if(index == i) {
				choiceViews[i].setSelected(true);
			} else {
				choiceViews[i].setSelected(false);
			}			
		}
	}

}
