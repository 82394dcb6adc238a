/*
 * Shows a list of child accounts parsed from a JSON array string and hands the chosen one back to
 * the hosting ChildAccountActivity. loadAccounts fills the accounts list, and AccountAdapter reads
 * that same list by position. A tap on a row and a tap on the row's button both end the same way:
 * the account's original JSON object is wrapped in a one-element array, and its text is passed to
 * finishWithToken. The view must be built with a ChildAccountActivity as its context, because init
 * casts getContext() to that type.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenravio.sdk.ui.ChildAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.Logger2;
import unnamed.ResourceIdParser;

public class NpcChildAccountView extends FrameLayout implements View.OnClickListener{
	private ListView listView;
	private ChildAccountActivity activity;
	/**
	 * Shared by the adapter and the row click handler, which both index it by list position. Only
	 * loadAccounts adds to it, and nothing here ever clears it.
	 */
	private List<AccountInfo> accounts = new ArrayList<AccountInfo>();
	
	public NpcChildAccountView(@NonNull Context context) {
		super(context);
		init();
	}
	public NpcChildAccountView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public NpcChildAccountView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
    @Override
    public void onClick(View v) {
    }

    /**
     * Positions map one-to-one onto indices in accounts, and getItemId returns the position
     * itself.
     */
    class AccountAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A recycled convertView is reused as it is, so the row layout is inflated only
				// when no old row is offered.
				convertView = LayoutInflater.from(activity).inflate(R.layout.npc_sdk_child_account_list_item,  null);
			}
			
			// The button id is looked up by name at runtime through ResourceIdParser rather than
			// through a generated R constant.
			Button btn = (Button) convertView.findViewById(ResourceIdParser.getResourceIdFromName(activity, "R.id.btn_child_account_uid"));
			
			final AccountInfo info = accounts.get(position);
			
			// A new listener is set on every bind so that it captures this row's AccountInfo and
			// not the account of a row that was recycled.
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger2.info("SdkInvoker", "click item btn:");
					JSONArray array = new JSONArray();
					array.put(info.json);
					String[] pairs = info.getPairs();
					activity.finishWithToken(array.toString());
				}
			});
			
			// A missing or empty alias falls back to the uid.
			String text = info.getValue("aliasName");
			if(text == null || "".equalsIgnoreCase(text))
				text = info.getValue("uid") + "";
			
			btn.setText(text);
			
			return convertView;
		}
		
	}
	
	/**
	 * Flattens one JSON object into string values. For example, {"uid":12,"aliasName":""} gives
	 * values uid->"12" and aliasName->"", and gives pairs ["uid","12","aliasName",""] in the order
	 * keys() returns them.
	 */
	class AccountInfo{
		JSONObject json;
		Map<String, String> values;
		List<String> pairs;
		
		public AccountInfo(JSONObject obj) {
			json = obj;
			values = new HashMap<String, String>();
			pairs = new ArrayList<String>();
			Iterator<String> keys = obj.keys();
			while(keys.hasNext()){
				String key = keys.next() + "";
				
				String value = null;
				try {
					// Appending "" turns any JSON value into text. If get throws, value stays
					// null, and the null is still stored and added to pairs.
					value = obj.get(key) + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				values.put(key, value);
				
				pairs.add(key);
				pairs.add(value);
			}
		}
		
		public String getValue(String key){
			return values.get(key);
		}
		
		public String[] getPairs(){
			String[] ret = new String[pairs.size()];
			pairs.toArray(ret);
			return ret;
		}
	}
	/**
	 * Appends to the existing list without clearing it first. Any parse error stops the loop, and
	 * entries added before the error are kept, so in a three-element array whose third element is
	 * not an object, the first two accounts remain.
	 */
	public void loadAccounts(String accountsData) {
		try {
			JSONArray array = new JSONArray(accountsData);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AccountInfo ai = new AccountInfo(obj);
				accounts.add(ai);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init(){
		// The context must be a ChildAccountActivity, or this cast throws ClassCastException.
		activity = (ChildAccountActivity) getContext();
		
    	LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_childaccount, this);
		
    	
    	listView = (ListView) findViewById(R.id.listview_child_account);
    	// A zero cache colour hint means the list has no opaque background colour to draw while
    	// scrolling.
    	listView.setCacheColorHint(0);
    	listView.setAdapter(new AccountAdapter());
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position can be used directly as the index into accounts because the
				// adapter maps positions one-to-one.
				AccountInfo info = accounts.get(position);
				
				JSONArray array = new JSONArray();
				array.put(info.json);
				
				String[] pairs = info.getPairs();
				activity.finishWithToken(array.toString());
			}
		});
    	
	}
	
}
