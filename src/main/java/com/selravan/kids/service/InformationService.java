/*
 * Keeps a periodic heartbeat going while the service is started, and turns the server's replies
 * into per-device alerts. onStartCommand starts a Timer whose HeartbeatTimerTask posts to
 * heartbeatHandler every minute. That handler builds the request JSON and launches a HeartbeatTask
 * carrying resultHandler. ResultHandler passes a reply string back through deliverResponse, which
 * parses it, builds ContactInfo entries, records new-message flags, and broadcasts
 * HAVE_NEW_INFOMATION_ACTION. onCreate must run before the first tick, because the handler reads
 * context, which is set there.
 */
package com.selravan.kids.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.selravan.kids.db.MessageDao;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.model.ContactInfo;
import com.selravan.kids.model.FileInfo;
import com.selravan.kids.model.GuardianItem;
import com.selravan.kids.model.GuardianShipWrapper;
import com.selravan.kids.model.GuardianTag;
import com.selravan.kids.model.LocationRecord;
import com.selravan.kids.model.Reminder;
import com.selravan.kids.model.SelectableItem;
import com.selravan.kids.model.ToggleSetting;
import com.selravan.kids.entity.GuardianShipLog;
import com.selravan.kids.entity.SystemLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationService extends Service
{

	// Message Handler types
	public static final int NO_NEW_MSG_STATE = 0;
	/**
	 * Used both as the Message.what that triggers a heartbeat and as the state value written to
	 * MessageDao for a device with new messages.
	 */
	public static final int HAVE_NEW_MSG_STATE = 1;

	/**
	 * Action of the broadcast sent after each processed reply; receivers must register for this
	 * exact string.
	 */
	public static String HAVE_NEW_INFOMATION_ACTION = "com.dc.kidsys.service.have_new_infomationg.action";
	public static String ALL_HAVE = "all_have";
	private NotificationManager notificationManager = null;
	private Notification notification;

	private static int messageSeq = 0;
	private boolean running = true;	

	Timer timer = null;

	Context context;
	ArrayList<SystemLog> systemLogs;
	ArrayList<ContactInfo> deviceMessages;
	/**
	 * Maps a device id to its new-message flag and is shared statically; this class only ever puts
	 * true, and only from the authorized and enabled branches of buildDeviceMessages.
	 */
	public static HashMap<String, Boolean> DEVICE_HAVE_NEW_MESSAGE = new HashMap<String, Boolean>();

	/**
	 * Both handlers are built with the default constructor while the service object is being
	 * constructed. They therefore bind to the looper of the constructing thread, the main thread
	 * for a service, and handleMessage runs there rather than on the Timer thread.
	 */
	Handler heartbeatHandler = new HeartbeatHandler(this);
	Handler resultHandler = new ResultHandler(this);

	/**
	 * Static entry point that lets ResultHandler reach the private handleResponse.
	 */
	static void deliverResponse(InformationService service, String responseString)
	{
		service.handleResponse(responseString);
	}

	/**
	 * Parses the reply with Gson into a GuardianShipWrapper and replaces deviceMessages and
	 * systemLogs with freshly built lists. Only then is the broadcast sent, so both fields are
	 * already updated when it goes out.
	 */
	private void handleResponse(final String responseString)
	{
		Gson gson = new GsonBuilder().create();
		GuardianShipWrapper temp = gson.fromJson(responseString,
				GuardianShipWrapper.class);
		ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPass> authpass = temp.getData()
				.getAuthPass();
		ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPhone> authphone = temp.getData()
				.getAuthPhone();
		this.deviceMessages = buildDeviceMessages(temp.getData().getPushMaps());
		this.systemLogs = buildSystemLogs(authpass, authphone);

		broadcastNewInformation();
	}
	
	final void broadcastNewInformation()
	{
		Intent intent = new Intent(HAVE_NEW_INFOMATION_ACTION);
		sendBroadcast(intent);
	}

	private void showNotification(String title,Bundle bundle)
	{
		
	}

	/**
	 * Turns each GuardianItem into zero or more ContactInfo entries: one if it is authorized, one
	 * if enabled, one per tag with id 1 or 2, and one if extra is non-null. For example, an
	 * authorized, enabled item with tags of id 1 and 3 and a null extra yields three entries. Each
	 * entry stores the name in city, the text in avatar, the id in address and the phone in
	 * nickname.
	 */
	private ArrayList<ContactInfo> buildDeviceMessages(
			ArrayList<GuardianItem> items)
	{
		ArrayList<ContactInfo> deviceMessages = new ArrayList<ContactInfo>();

		for (GuardianItem item : items)
		{

			// Only this branch and the enabled branch flag the device as having new messages, in
			// both the shared map and MessageDao; tag and extra entries do not.
			if (item.isAuthorized())
			{
				ContactInfo deviceMessage = new ContactInfo();
				deviceMessage.setCity(item.getName());
				String title = item.getName() + "的设备正在充电";
				deviceMessage.setAvatar(title);
				deviceMessage.setAddress(item.getId());
				// Each branch builds its own Bundle holding a LocationRecord under the key
				// termina, with the item id as its location.
				Bundle bundle = new Bundle();
				deviceMessage.setNickname(item.getPhone());
				deviceMessages.add(deviceMessage);
				DEVICE_HAVE_NEW_MESSAGE.put(item.getId(), true);
				MessageDao.getInstance(this).upsertNewMessage(item.getId(),
						HAVE_NEW_MSG_STATE);
				LocationRecord terminal = new LocationRecord();
				terminal.setLocation(item.getId());
				bundle.putSerializable("termina", terminal);
				showNotification(title, bundle);
			}

			if (item.isEnabled())// 判断电量足不足
			{
				ContactInfo deviceMessage = new ContactInfo();
				deviceMessage.setCity(item.getName());
				String title = item.getName() + "的设备电量不足请充电";
				deviceMessage.setAvatar(title);
				deviceMessage.setAddress(item.getId());
				deviceMessage.setNickname(item.getPhone());
				deviceMessages.add(deviceMessage);
				DEVICE_HAVE_NEW_MESSAGE.put(item.getId(), true);
				MessageDao.getInstance(this).upsertNewMessage(item.getId(),
						HAVE_NEW_MSG_STATE);
				Bundle bundle = new Bundle();
				LocationRecord terminal = new LocationRecord();
				terminal.setLocation(item.getId());
				bundle.putSerializable("termina", terminal);
				showNotification(title, bundle);
			}
			// Tags with any other id add nothing; an item carrying both an id 1 and an id 2 tag
			// gets one entry for each.
			for (GuardianTag tag : item.getTags())
			{
				// 1: 进入围栏
				if (tag.getId() == 1)
				{
					ContactInfo deviceMessage = new ContactInfo();
					deviceMessage.setCity(item.getName());
					String title = item.getName() + "的设备进入"
							+ tag.getLabel();
					deviceMessage.setAvatar(title);
					deviceMessage.setAddress(item.getId());
					deviceMessage.setNickname(item.getPhone());
					deviceMessages.add(deviceMessage);
					Bundle bundle = new Bundle();
					LocationRecord terminal = new LocationRecord();
					terminal.setLocation(item.getId());
					bundle.putSerializable("termina", terminal);
					showNotification(title, bundle);
				}
				// 2: 离开围栏
				if (tag.getId() == 2)
				{
					ContactInfo deviceMessage = new ContactInfo();
					deviceMessage.setCity(item.getName());
					String title = item.getName() + "的设备离开"
							+ tag.getLabel();
					deviceMessage.setAvatar(title);
					deviceMessage.setAddress(item.getId());
					deviceMessage.setNickname(item.getPhone());
					deviceMessages.add(deviceMessage);
					Bundle bundle = new Bundle();
					LocationRecord terminal = new LocationRecord();
					terminal.setLocation(item.getId());
					bundle.putSerializable("termina", terminal);
					showNotification(title, bundle);
				}
			}

			if (item.getExtra() != null)// 判断是否呼叫
			{
				ContactInfo deviceMessage = new ContactInfo();
				deviceMessage.setCity(item.getName());
				String title = item.getName() + "在购物公园地址紧急呼叫你";
				deviceMessage.setAvatar(title);
				deviceMessage.setAddress(item.getId());
				deviceMessage.setNickname(item.getPhone());
				deviceMessages.add(deviceMessage);
				Bundle bundle = new Bundle();
				LocationRecord terminal = new LocationRecord();
				terminal.setLocation(item.getId());
				bundle.putSerializable("termina", terminal);
				showNotification(title, bundle);
			}
		}

		// Saved once for the whole list, even when it is empty, after all per-item flags and
		// upserts are done.
		MessageDao.getInstance(this).saveCustodyLogs(deviceMessages);

		return deviceMessages;
	}

	private ArrayList<SystemLog> buildSystemLogs(
			ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPass> authpass2,
			ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPhone> authphone2)
	{
		return new ArrayList<SystemLog>();
	}

	/**
	 * Builds an object with keys userkey and userid taken from AppState, and cmd set to heart. It
	 * returns null if a put throws, and HeartbeatHandler passes that value on unchanged.
	 */
	final String buildHeartbeatRequest()
	{
		String request = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", AppState.userKey);
			jsonObject.put("userid", AppState.userId);
			jsonObject.put("cmd", "heart");

			request = jsonObject.toString();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is only driven through onStartCommand.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before onStartCommand can start the timer, since HeartbeatHandler passes this
		// context to every HeartbeatTask.
		context = this;
		notificationManager = (NotificationManager) this.getSystemService("notification");
		notification = new Notification();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the periodic heartbeat, so the Timer thread no longer posts to this service's
		// handler after destruction.
		if (timer != null)
		{
			timer.cancel();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start request cancels the previous Timer before scheduling a new one, so repeated
		// starts never leave two heartbeat loops running. The first tick fires at once because the
		// delay is 0.
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		// 每60000毫秒(1分钟)发送一次心跳
		timer.schedule(new HeartbeatTimerTask(this), 0, 60000);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 推送过来的信息都会在这里解析
	 */
	public boolean Information(String informationMessage)
	{
		// Requires the top-level arrays authpass, authphone and pushmaps. Any missing key or wrong
		// type throws JSONException, which stops the remaining parsing and returns false. Only
		// JSONException is caught, so an array element that is not an object fails its cast and
		// leaves the method.
		try
		{
			JSONObject json = new JSONObject(informationMessage);

			JSONArray authpass = json.getJSONArray("authpass");
			JSONArray authphone = json.getJSONArray("authphone");
			JSONArray pushmaps = json.getJSONArray("pushmaps");

			// 设备与之间的授权信息***************************************↓↓↓↓↓

			if (authpass.length() != 0)
			{
				for (int i = 0; i < authpass.length(); i++)
				{

					// Built per entry from Calendar fields with no zero padding. MONTH is
					// zero-based, hence the +1, and a minute of 7 appears as 7 rather than 07.
					Calendar calendar = Calendar.getInstance();
					String nowtime = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DAY_OF_MONTH) + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE);

					// 终端信息接收时间

					JSONObject passjson = (JSONObject) authpass.opt(i);

					String operare = passjson.getString("imei");

					boolean isadopt = passjson.getBoolean("ispass");
					int tyb = isadopt ? 1 : 0;

					Reminder instance = new Reminder();
					instance.setTitle(operare);
					instance.setTime(nowtime);
					instance.setType(tyb);
					instance.setRemark("Userterminalid1234");
					instance.setContent("Terminalid1234");

				}
			}

			// 家长授权信息********************************

			if (authphone.length() != 0)
			{
				for (int i = 0; i < authphone.length(); i++)
				{
					JSONObject msgjson = (JSONObject) authphone.opt(i);

					ToggleSetting instance = new ToggleSetting();
					instance.setValue(msgjson.getString("imei"));
					instance.setEnabled(msgjson.getBoolean("isauth"));
					instance.setLabel(msgjson.getString("phone"));

				}
			}

			if (pushmaps.length() != 0)
			{
				for (int i = 0; i < pushmaps.length(); i++)
				{
					// Each push map needs chager, lowbat, sosmsg, terminalid and pushfencing.
					// sosmsg is itself a JSON string that is parsed again for the integers
					// origilat and origilng.
					JSONObject msgjson = (JSONObject) pushmaps.opt(i);

					SelectableItem instance = new SelectableItem();
					instance.setEnabled(msgjson.getBoolean("chager"));
					instance.setSelected(msgjson.getBoolean("lowbat"));
					String jsonTemp = msgjson.getString("sosmsg");
					if (jsonTemp != null)
					{
						JSONObject secondjson = new JSONObject(jsonTemp);
						instance.setPosition(secondjson.getInt("origilat"));
						instance.setCount(secondjson.getInt("origilng"));
					}
					instance.setName(msgjson.getString("terminalid"));

					String betstring = msgjson.getString("terminalid");
					// 此时解析电子围栏*****************************
					JSONArray fencing = msgjson.getJSONArray("pushfencing");
					// Every fencing entry records its parent terminalid in checksum, with notice
					// as size and fencingid as path.
					for (int j = 0; j < fencing.length(); j++)
					{
						JSONObject secondjson = (JSONObject) fencing.opt(j);

						FileInfo fileinstance = new FileInfo();
						fileinstance.setChecksum(betstring);
						fileinstance.setSize(secondjson.getInt("notice"));
						fileinstance.setPath(secondjson.getString("fencingid"));
					}
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
