/*
 * Screen that lists push messages. onCreate sets the layout, then initLayout finds the views and
 * initApp attaches the listeners and calls requestList. requestList shows a progress dialog and
 * asks PushListUtil to load the list, reporting to mHandler. mHandler dismisses the dialog and
 * then, depending on the message, sets an adapter built from the received list, sets an empty
 * adapter with a failure text, or shows a toast. A downward drag of more than 300 pixels while the
 * first row is showing reloads the list, and tapping a row passes that item to
 * PushListUtil.clickPushList.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.value.ConstValues;

import java.util.ArrayList;

public class PushListActivity extends Activity
{

    private PushItemAdapter mAdapter;

    private ListView mListView;
    private TextView tv_no_list;

    /**
     * A new dialog is shown for each request, including reloads.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The drag distance, in pixels, that an ACTION_UP must exceed to trigger a reload.
     */
    private static final float scrollYForUpdate = 300;
    /**
     * Holds the Y position of the last ACTION_DOWN.
     */
    private int movedY;
    /**
     * Updated only on ACTION_MOVE, so a tap with no movement uses the value stored by an earlier
     * gesture.
     */
    private int firstVisiblePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushlistactivity);

        // initLayout must run first because initApp uses mListView.
        initLayout();
        initApp();

    }

    public void initLayout()
    {
        tv_no_list = (TextView) findViewById(R.id.tv_pushlist_no_item);
        mListView = (ListView) findViewById(R.id.lv_pushlist);
    }

    public void initApp()
    {
        mListView.setOnTouchListener(mListTouch);
        mListView.setOnItemClickListener(mItemClick);

        requestList();
    }

    private void requestList()
    {
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.requesting_pushlist));
        PushListUtil.requestList(this, mHandler);
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is dismissed for every message, including ones the switch does not
            // handle.
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            switch (msg.what)
            {
            case ConstValues.PushList.WHAT_LIST_SUCCESS:
                @SuppressWarnings("unchecked")
                ArrayList<PushItem> mList = (ArrayList<PushItem>) msg.obj;

                // Each successful load replaces the adapter. msg.obj must be an ArrayList of
                // PushItem.
                mAdapter = new PushItemAdapter(PushListActivity.this, mList);
                mListView.setAdapter(mAdapter);

                PushListUtil.checkAdapterSize(mAdapter, tv_no_list);
                break;

            case ConstValues.PushList.WHAT_LIST_ERROR:
                tv_no_list.setVisibility(View.VISIBLE);
                tv_no_list.setText(R.string.request_list_fail);

                // On error an empty adapter is set, so the list shows no rows and mAdapter is not
                // null.
                ArrayList<PushItem> mList2 = new ArrayList<PushItem>();
                mAdapter = new PushItemAdapter(PushListActivity.this, mList2);
                mListView.setAdapter(mAdapter);
                break;


            case ConstValues.PushList.WHAT_LIST_DEL_NOITEM:
                Toast.makeText(PushListActivity.this, "삭제할 알림이 없습니다", Toast.LENGTH_SHORT).show();
                break;

            }

        }
    };

    // 항목 선택 시 일반 푸시는 Dialog, 리치 푸시는 RichView로 보여주고 읽음 처리한다.
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PushListUtil.clickPushList(PushListActivity.this, mAdapter.getItem(position));
        }
    };

    private View.OnTouchListener mListTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                movedY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // For example, a touch down at y=100 and up at y=450 gives 350, which is more than
                // 300, so the list reloads if the first visible row was 0.
                if (firstVisiblePosition == 0 && (event.getY() - movedY) > scrollYForUpdate)
                {
                    requestList();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                firstVisiblePosition = mListView.getFirstVisiblePosition();
                break;
            }
            // The activity's own onTouchEvent result is returned, so the list's normal touch
            // handling continues whenever that result is false.
            return onTouchEvent(event);
        }
    };

    @Override
    public void finish()
    {
        super.finish();
        // Passing 0 for both animations removes the closing transition.
        overridePendingTransition(0, 0);
    }

}
