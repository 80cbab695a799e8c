/*
 * Reads the phone numbers in the device address book and returns them to JavaScript as a JSON
 * array string of objects with "name" and "number". forPlugin calls getContacts, which checks the
 * READ_CONTACTS permission and queries one row per stored number. forPlugin turns a null list into
 * a "no permission to read contacts" failure and an empty list into "no contacts".
 */
package com.selritia.ydt.cordova.plugin.system;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * \u83b7\u53d6\u901a\u8baf\u5f55
 */
public class ContactsHandler {

	private ContentResolver cr;
	
	public ContactsHandler(Context context) {
		cr = context.getContentResolver();
	}

	public void forPlugin(String jsonString, CallbackContext callbackContext) {
		List<UserContacts> lstUserContacts = getContacts();
		
		// null also results when the query returns no cursor or fails before the list is created,
		// and those cases get the same permission message.
		if (lstUserContacts == null) {
			PluginUtils.sendResult(callbackContext, null, "no permission to read contacts", false);
			return;
		}

		int len = lstUserContacts.size();

		if (len > 0) {
			try {

				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < len; i++) {
					Logger.d("getName:" + lstUserContacts.get(i).getName() + ",getNumber:" + lstUserContacts.get(i).getNumber());

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", lstUserContacts.get(i).getName());
					jsonObject.put("number", lstUserContacts.get(i).getNumber());
					// Putting each entry at index i keeps the query order.
					jsonArray.put(i, jsonObject);

				}

				PluginUtils.sendResult(callbackContext, jsonArray.toString(), true);

			} catch (JSONException e) {
				Logger.e(e.getMessage(), e);
			}

		} else {
			PluginUtils.sendResult(callbackContext, null, "no contacts", false);
		}
	}

	/**
	 * 是否有读取通讯录权限
	 * @return
	 */
	public boolean hasPermission() {
		return Utils.checkPermission(Manifest.permission.READ_CONTACTS);
	}

	/**
	 * 获取通讯录(phone)
	 * CommonDataKinds.Phone.CONTENT_URI;
	 * @return
	 */
	public List<UserContacts> getContacts() {
		boolean hasPermission = hasPermission();
		Logger.d("hasPermission:" + hasPermission);
		// Returning null rather than an empty list lets forPlugin tell a missing permission apart
		// from an empty address book.
		if (!hasPermission) {
			return null;
		}
		
		List<UserContacts> lst = null;
		int index = 0;
		Cursor phones = null;
		try {
			phones = cr.
					query(Phone.CONTENT_URI, null, null, null,null);
			if(phones != null){	
				
				lst = new ArrayList<UserContacts>();

				while (phones.moveToNext()) {  
					// 得到联系人名称
					String name = phones.
							getString(phones.getColumnIndex(PhoneLookup.DISPLAY_NAME));   
					// 得到联系人号码
					String number = phones.
							getString(phones.getColumnIndex(Phone.NUMBER)); 

					// All spaces are removed from both fields, so "555 0100" becomes "5550100";
					// null values stay null.
					name = name == null ? null : name.replace(" ", "");
					number = number == null ? null : number.replace(" ", "");

					UserContacts userContacts = new UserContacts();
					userContacts.setName(name);
					userContacts.setNumber(number);

					// index always equals the list size here, so this appends.
					lst.add(index, userContacts);

					index++;

				} 

			}

		} catch (Exception e) {
			// An exception in the middle of the loop keeps the rows already read, so a partial
			// list may be returned.
			Logger.e(e.getMessage(), e);
		} finally {
			if (phones != null) {
				// The cursor is closed in finally, so it is released on both normal and error
				// exits.
				phones.close();
			}
		}

		return lst;
	}

	/**
	 * A non-static inner class, so each instance also holds a reference to its ContactsHandler.
	 */
	public class UserContacts {

		private String number;
		private String name;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
