/*
 * Shows one page of a remote playback listing received as JSON and turns the user's choice into a
 * command for the caller. The constructor parses the JSON into static page and list state,
 * onCreate sizes the window, and initUI builds the list and the page controls. Picking an item or
 * pressing a navigation button updates the static mItemPath and mCgiCmd, dismisses the dialog,
 * then passes an action code to the PriorityListener. Because path and command are static, the
 * next dialog continues from the same folder until clearFileListMembers or clearPlaybackRecord
 * resets them.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPlayBackDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "P2PPlayBack";
	
	private ListView mCrecList;
	private Button mBtnCancel;
	private ImageButton mIBBack;
	private ImageButton mIBNext;
	private ImageButton mIBPrev;
	private TextView mTVPageNum;
	private TextView mTVItemPath;
		
	/**
	 * Request built by the last selection or navigation; being public and static, it outlives the
	 * dialog that set it.
	 */
	public static String mCgiCmd = "";
	/**
	 * Slash-separated folder path, "" at the root; a selection appends "/name" and back removes
	 * the last segment, e.g. "/a" then "/a/b".
	 */
	private static String mItemPath = "";
	public static Activity mContext;
	/**
	 * Changed only through setPlaybackExeStatus and clearPlaybackExeStatus; nothing in this dialog
	 * reads it besides isPlaybackExeStatus.
	 */
	private static int mCgiCmdExeStatus = PlaybackCGIExe.P2P_PLAY_CGI_NONE_EXE;

	/**
	 * Action codes handed to returnDstCmd; they match the public PlaybackAction values.
	 */
	private static final int P2P_PLAY_CMD_DO_NOTHING = 0;
	private static final int P2P_PLAY_CMD_FILE_PLAY = 1;
	private static final int P2P_PLAY_CMD_ENTER_FOLDER = 2;

	/**
	 * Page state filled by analyzeP2PPlayJson; static, so every new dialog overwrites it.
	 */
	private static int mP2PPlayTotalPage = 0;
	private static int mP2PPlayCurrentPage = 0;
	private static int mP2PPlayCurrentItems = 0;
	private static ArrayList<String> mP2PPlayList = new ArrayList<String>();

	public JsonPlayBackDialog(Activity context, String get_json, PriorityListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		// Parsing happens before the window exists, so initUI finds the list ready;
		// requestWindowFeature must also precede setContentView in onCreate.
		analyzeP2PPlayJson(get_json);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_playback_list);
		Rect displayRectangle = new Rect();
		Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes the dialog to 90% by 80% of the visible frame, e.g. a 1080x1920 frame gives
		// 972x1536.
		lp.width = (int) (displayRectangle.width() * 0.9f);
		lp.height = (int) (displayRectangle.height() * 0.8f);
		getWindow().setAttributes(lp);
		
		initUI();
	}

	/**
	 * The list is static, so it must be emptied before each parse or entries from earlier pages
	 * would pile up.
	 */
	private static void clearUIListMembers() {
		mP2PPlayTotalPage = 0;
		mP2PPlayCurrentPage = 0;
		mP2PPlayCurrentItems = 0;
		mP2PPlayList.clear();
	}
	
	public static void clearFileListMembers() {
		mItemPath = "";
		mCgiCmd = "";
	}
	
	public static void setPlaybackExeStatus() {
		mCgiCmdExeStatus = PlaybackCGIExe.P2P_PLAY_CGI_EXE;
	}

	public static void clearPlaybackExeStatus() {
		mCgiCmdExeStatus = PlaybackCGIExe.P2P_PLAY_CGI_NONE_EXE;
	}

	public static boolean isPlaybackExeStatus() {
		return (mCgiCmdExeStatus == PlaybackCGIExe.P2P_PLAY_CGI_EXE);
	}
	
	/**
	 * Returns both the execution flag and the path/command to their initial state.
	 */
	public static void clearPlaybackRecord() {
		clearPlaybackExeStatus();
		clearFileListMembers();
	}

	/**
	 * Expects an object with int "total", int "index" and a "list" array of strings. Null input
	 * leaves the previous state untouched; on JSONException the state keeps whatever was parsed
	 * before the failure, e.g. a missing "list" leaves total and index set with an empty list.
	 */
	private static void analyzeP2PPlayJson(String get_json) {
		try {
			if (get_json != null) {
				clearUIListMembers();

	            JSONObject jsonObj = new JSONObject(get_json);
	            mP2PPlayTotalPage = jsonObj.getInt("total");
				mP2PPlayCurrentPage = jsonObj.getInt("index");
				JSONArray listJson = jsonObj.getJSONArray("list");
				mP2PPlayCurrentItems = listJson.length();

				Log.i(TAG, "Total Page:" + mP2PPlayTotalPage);
				Log.i(TAG, "Current Page:" + mP2PPlayCurrentPage);
				Log.i(TAG, "Current Items:" + mP2PPlayCurrentItems);
				
				String tmp;
				for (int i = 0; i < mP2PPlayCurrentItems; i++) {
					tmp = (String) listJson.get(i);
					mP2PPlayList.add(tmp);
					Log.i(TAG, "Play File:" + tmp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initUI() {
		mCrecList = (ListView) findViewById(R.id.listView_p2p_play_list);
		
		// Final so the click listener can index the same list the adapter displays.
		final ArrayList<HashMap<String, String>> data=getPlayList();
		JsonPlayAdapter shadapter = new JsonPlayAdapter(mContext,data);

		mCrecList.setAdapter(shadapter);
		mCrecList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				HashMap<String, String> item = data.get(position);
				String rec_name = item.get("Name").toString();
				String rec_type = item.get("Type").toString();

				Log.i(TAG, "Select File:" + rec_name);
				Log.i(TAG, "Select Type:" + rec_type);

				int ret = P2P_PLAY_CMD_DO_NOTHING;
				// The name is appended before the type is checked; a type other than folder or
				// video leaves ret at DO_NOTHING and mCgiCmd unchanged.
				mItemPath += "/" + rec_name;
				Log.i(TAG, "Select Path:" + mItemPath);

				if (rec_type.equals("folder")) {
					mCgiCmd = "/ioctl.cgi?action=file_list&folder="+mItemPath;
					ret = P2P_PLAY_CMD_ENTER_FOLDER;
				} else if (rec_type.equals("video")) {
					mCgiCmd = "/ioctl.cgi?action=p2p_remote_play&item="+mItemPath;
					Log.e(TAG, "mCgiCmd:" + mCgiCmd);
					ret = P2P_PLAY_CMD_FILE_PLAY;
				}

				// Dismissing first, then notifying, means the listener sees mCgiCmd already set.
				closeDiaolg();
				mListener.returnDstCmd(ret);
			}
		});
		
		mBtnCancel = (Button) findViewById(R.id.button_P2P_play_cancel);
		mBtnCancel.setOnClickListener(this);
		mIBBack = (ImageButton) findViewById(R.id.imageButton_p2p_back);
		mIBBack.setOnClickListener(this);
		mIBNext = (ImageButton) findViewById(R.id.imageButton_p2p_page_down);
		mIBNext.setOnClickListener(this);
		mIBPrev = (ImageButton) findViewById(R.id.imageButton_p2p_page_up);
		mIBPrev.setOnClickListener(this);
		mTVPageNum = (TextView) findViewById(R.id.textView_p2p_play_page);
		// Shows "index/total", e.g. "2/5".
		mTVPageNum.setText(Integer.toString(mP2PPlayCurrentPage) + "/" + Integer.toString(mP2PPlayTotalPage));
		// Only VISIBLE is ever set, so other cases keep the layout's visibility. Page 1 of 5 shows
		// Next only, 3 of 5 shows both, 5 of 5 shows Prev only.
		if (mP2PPlayCurrentPage < mP2PPlayTotalPage) {
			mIBNext.setVisibility(View.VISIBLE);
			if ((mP2PPlayCurrentPage != 1) && (mP2PPlayCurrentPage != 0)) {
				//There is no need to show the word "Prev" on the first page.
				mIBPrev.setVisibility(View.VISIBLE);
			}
		} else if (mP2PPlayCurrentPage == mP2PPlayTotalPage){
			if ((mP2PPlayCurrentPage != 1) && (mP2PPlayCurrentPage != 0)) {
				mIBPrev.setVisibility(View.VISIBLE);
			}
		}

		mTVItemPath = (TextView) findViewById(R.id.textView_p2p_play_path);
		mTVItemPath.setText(mItemPath);
	}
	
	/**
	 * Types by suffix, case-sensitive: "clip.mp4" is video, "a.jpg" picture, anything else a
	 * folder.
	 */
	private static ArrayList<HashMap<String, String>> getPlayList()	{
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		
		HashMap<String, String> item;
		for (int i = 0; i < mP2PPlayList.size(); i++) {
			item = new HashMap<String, String>();
			item.put("Name", mP2PPlayList.get(i));
			
			if (mP2PPlayList.get(i).endsWith(".mp4")) {
				item.put("Type", "video");
			} else if (mP2PPlayList.get(i).endsWith(".jpg")) {
				item.put("Type", "picture");				
			} else {
				item.put("Type", "folder");
			}
			
			resultList.add(item);
		}
		return resultList;
	}
	
	private void closeDiaolg() {
		dismiss();
	}
	
	public interface PriorityListener {
        public void returnDstCmd(int ret);
    }
	private PriorityListener mListener;

	public class PlaybackCGIExe {
		public static final int P2P_PLAY_CGI_NONE_EXE = 0;
		public static final int P2P_PLAY_CGI_EXE = 1;
	}

	public class PlaybackAction {
		public static final int P2P_PLAY_CMD_DO_NOTHING = 0;
		public static final int P2P_PLAY_CMD_FILE_PLAY = 1;
		public static final int P2P_PLAY_CMD_ENTER_FOLDER = 2;
	}
	
	/**
	 * Returns to the root and closes without calling the listener.
	 */
	private void cancelAction() {
		clearFileListMembers();
		closeDiaolg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_p2p_back: {
			// At the root, back behaves like cancel.
			if (mItemPath.equals("")) {
				cancelAction();
			} else {
				// Drop the last path segment
				mItemPath = mItemPath.substring(0, mItemPath.lastIndexOf("/"));
				// E.g. "/a/b" becomes "/a"; "/a" becomes "", requesting the root folder.
				mCgiCmd = "/ioctl.cgi?action=file_list&folder="+mItemPath;
				closeDiaolg();
				mListener.returnDstCmd(P2P_PLAY_CMD_ENTER_FOLDER);
			}
			break;
		}
		case R.id.imageButton_p2p_page_up: {
			if (mP2PPlayCurrentPage != 0 && mP2PPlayCurrentPage != 1) {
				// The pre-decrement changes the stored page before the request is built: page 3
				// asks for index=2.
				mCgiCmd = "/ioctl.cgi?action=file_list&folder="+mItemPath+"&index="+Integer.toString(--mP2PPlayCurrentPage);
				closeDiaolg();
				mListener.returnDstCmd(P2P_PLAY_CMD_ENTER_FOLDER);
			}
			break;
		}
		case R.id.imageButton_p2p_page_down: {
			// initUI shows this button only when index is below total; page 2 asks for index=3.
			mCgiCmd = "/ioctl.cgi?action=file_list&folder="+mItemPath+"&index="+Integer.toString(++mP2PPlayCurrentPage);
			closeDiaolg();
			mListener.returnDstCmd(P2P_PLAY_CMD_ENTER_FOLDER);
			break;
		}
		case R.id.button_P2P_play_cancel: {
			cancelAction();
			break;
		}
		default:
			break;
		}
	}
}
