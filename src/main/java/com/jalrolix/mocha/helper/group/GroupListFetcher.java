/*
 * Downloads the current user's group list from the server and adds any group not yet known locally
 * as a new chat thread. loadGroupList checks connectivity and the account, builds a signed GET
 * request and queues it through Volley under a fixed tag. The decrypted reply goes to parseGroups,
 * which turns each JSON group into a ThreadModel, and mergeListGroup keeps only groups whose id is
 * absent from the existing threads, saves those on a pool thread and then signals completion.
 * Every failure reports code -1 with a localized message.
 */
package com.jalrolix.mocha.helper.group;

import android.os.AsyncTask;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFetcher {

	private static final String TAG = "GroupListFetcher";
	private ApplicationController application;

	/**
	 * This class reports success by calling onGroupsLoaded with null at both of its call sites;
	 * the merged groups end up in the message business's thread list.
	 */
	public interface GroupListCallback {
		void onGroupsLoaded(ArrayList<ThreadModel> groups);
		void onError(int code, String message);
	}

	public GroupListFetcher(ApplicationController application) {
		this.application = application;
	}

	/**
	 * A null callback aborts at once, since every outcome is delivered through it.
	 */
	public void loadGroupList(final GroupListCallback callback, int pageIndex, int numberElement) {
		if (callback == null) return;

		if (!NetworkUtils.isConnected(application)) {
			callback.onError(-1, application.getResources().getString(R.string.no_connectivity_check_again));
			return;
		}

		// Cancelling requests with the same tag first means an earlier pending reply is no longer
		// delivered, so only the latest request reaches its callback.
		VolleyRequestManager.getInstance(application).cancelPendingRequests("GET_LIST_GROUP");

		UserInfo2 userInfo = application.getAccountManager().getCurrentAccount();
		if (userInfo == null || !application.getAccountManager().isValidAccount()) {
			callback.onError(-1, application.getResources().getString(R.string.e601_error_but_undefined));
			return;
		}

		// The millisecond timestamp is both sent and signed, tying the signature to this request's
		// parameters.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String msisdn = userInfo.getMsisdn();
		String token = userInfo.getToken();
		String selectedDomain = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.GET_LIST_GROUP);
		ResfulString resfulString = new ResfulString(selectedDomain);
		resfulString.addParam("msisdn", userInfo.getMsisdn());
		resfulString.addParam("timestamp", timestamp);
		// The signed string is msisdn, token and timestamp concatenated, keyed with the token; the
		// token itself is never added as a parameter.
		String security = SecurityHelper.sign(application, msisdn + token + timestamp, userInfo.getToken());
		resfulString.addParam("security", security);

		StringRequest request = new StringRequest(Request.Method.GET, resfulString.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The body is decrypted with the account manager's current token; an empty result
				// is treated as a failure.
				response = SecurityHelper.decrypt(response, application.getAccountManager().getToken());
				if (!TextUtils.isEmpty(response)) {
					parseGroups(response, callback);
				} else {
					callback.onError(-1, application.getResources().getString(R.string.e601_error_but_undefined));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError(-1, application.getResources().getString(R.string.e601_error_but_undefined));
			}
		});

		// Uses the same tag as the cancel call above, so the next load can cancel this request.
		VolleyRequestManager.getInstance(application).addToRequestQueue(request, "GET_LIST_GROUP", false);
	}

	private void parseGroups(String response, final GroupListCallback callback) {
		try {
			JSONObject jo = new JSONObject(response);
			String code = jo.optString("code");
			// Only the string code "200" counts as success; anything else becomes an error.
			if (!TextUtils.isEmpty(code) && "200".equals(code)) {
				JSONArray groupArray = jo.optJSONArray("lst_result");
				ArrayList<ThreadModel> groups = new ArrayList<>();

				// A missing lst_result or lst_user array leaves the opt call returning null, so
				// length() throws and the catch below reports an error.
				for (int i = 0; i < groupArray.length(); i++) {
					JSONObject groupJo = groupArray.getJSONObject(i);
					String id = groupJo.optString("id");
					String name = groupJo.optString("name");
					String avatar = groupJo.optString("avatar");
					String lastActive = groupJo.optString("last_active");

					ThreadModel thread = new ThreadModel();
					// The server's group id is stored as the owner number, which mergeListGroup
					// uses as the key to match local threads.
					thread.setOwnerNumber(id);
					thread.setName(name);
					thread.setAvatar(avatar);
					thread.setThreadType(1);
					thread.setNotificationsEnabled(true);

					JSONArray members = groupJo.optJSONArray("lst_user");
					ArrayList<String> msisdnList = new ArrayList<>();
					for(int j= 0; j< members.length(); j++){
						Logger.d(TAG, "id group: "+ id);
						JSONObject memberJo = members.getJSONObject(j);
						String msisdnMember = memberJo.optString("msisdn");
						msisdnList.add(msisdnMember);
					}

					thread.setTimeOfLast(TimeHelper.parseDate(lastActive));
					thread.setPhoneNumbers(msisdnList);

					groups.add(thread);
				}

				mergeListGroup(groups, callback);
			} else {
				callback.onError(-1, application.getResources().getString(R.string.e601_error_but_undefined));
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
			callback.onError(-1, application.getResources().getString(R.string.e601_error_but_undefined));
		}
	}

	/**
	 * Indexes existing threads by owner number, then keeps server groups whose id is not yet
	 * present; putting each new one in the map also drops repeats within the server list. Example:
	 * local {A}, server [A, B, B] gives newList [B].
	 */
	private void mergeListGroup(ArrayList<ThreadModel> listFromServer, final GroupListCallback callback) {
		Logger.d(TAG, "mergeListGroup");
		HashMap<String, ThreadModel> hashMap = new HashMap<>();
		for (ThreadModel thread : application.getMessageBusiness().getThreads()) {
			hashMap.put(thread.getOwnerNumber(), thread);
		}

		final ArrayList<ThreadModel> newList = new ArrayList<>();
		for (ThreadModel model : listFromServer) {
			if (!hashMap.containsKey(model.getOwnerNumber())) {
				model.setId(-1);
				newList.add(model);
				hashMap.put(model.getOwnerNumber(), model);
			}
		}

		if (!newList.isEmpty()) {
			// Saving and adding threads run off the main thread; onPostExecute then reports
			// completion on the main thread.
			AsyncTask<ArrayList<ThreadModel>, Void, Void> asyncTask = new AsyncTask<ArrayList<ThreadModel>, Void, Void>() {
				@Override
				protected Void doInBackground(ArrayList<ThreadModel>... lists) {
					ArrayList<ThreadModel> list = lists[0];
					for (ThreadModel model : list) {
						application.getMessageBusiness().saveThread(model);
						application.getMessageBusiness().addThread(model);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					callback.onGroupsLoaded(null);
				}
			};

			// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks rather than waiting on
			// the default serial executor.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newList);
		} else {
			// With nothing new to save, completion is reported straight away on the thread that
			// delivered the response.
			callback.onGroupsLoaded(null);
		}
	}
}
