/*
 * Logs a user in over XMPP through the shared XmppConnectionManager connection and reports results
 * to a Handler as message codes. Each login method works on a new thread: send unavailable
 * presence on a live connection, disconnect, init, connect, register a roster listener that stores
 * friend uids, log in with userName as resource, fetch offline messages and send available
 * presence. userLogin reports 2 on failure and 1 on success. userLoginTwo first loads and
 * deduplicates the user's classes into Global, reports 5 on failure, then joins each unblocked
 * class's group chat room, reporting 4 per room. Both need off, so use the Context constructor.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 用户登录
 */
public class UserLoginXmppManager {

    /**
     * userLoginTwo uses this for its UserPreference, MsgManager and ClazzListManager lookups;
     * userLogin uses its own Activity parameter, which shadows this field.
     */
    public Context act;
    /**
     * Set only by the Context constructor; each successful login calls its getOfflineMsg.
     */
    XmppFriendManager off;

    /**
     * Replaced by each login call, so it refers to the listener of the latest attempt.
     */
    PacketListener subscribeListener;

    /**
     * Leaves act and off null, while both login methods use off after a successful login and
     * userLoginTwo reads act before its thread starts.
     */
    public UserLoginXmppManager() {

    }

    public UserLoginXmppManager(Context context) {
        act = context;
        off = new XmppFriendManager(context);

    }
    /**
     * Runs on a new thread and logs in with userName also as the resource. Any failure up to login
     * sends what = 2 and stops. The roster listener is registered before login. After login it
     * fetches offline messages, announces presence and sends what = 1.
     */
    public void userLogin(final Handler mHandle, final Activity act,
                          final String userName, final String pwd) {
        // The network steps run on this thread; the method returns before login finishes, and the
        // outcome reaches the caller only through mHandle.
        new Thread() {

            @Override
            public void run() {

                try {
                    // Announcing unavailable first lets the server see the previous session go
                    // offline before the connection is dropped.
                    Presence presence = new Presence(Presence.Type.unavailable);
                    if (XmppConnectionManager.getInstance().getConnection() != null
                            && XmppConnectionManager.getInstance()
                            .getConnection().isConnected()) {
                        XmppConnectionManager.getInstance().getConnection()
                                .sendPacket(presence);
                    }
                    // Disconnect, init, then connect, so each login runs on the connection that
                    // init prepares rather than on the previous session.
                    XmppConnectionManager.getInstance().disconnect();
                    // These println markers, numbered 1 to 4, show on standard output how far the
                    // login got.
                    System.out.println("_________________________________1");

                    XmppConnectionManager.getInstance().init();
                    System.out.println("_________________________________2");

                    XmppConnectionManager.getInstance().getConnection()
                            .connect();
                    System.out.println("_________________________________3");

                    // 登录前注册: 登录时就会送来好友名单(roster), 不能错过
                    // Shared by every roster result this listener receives, so each store writes all
                    // uids gathered so far, including those from earlier results.
                    final StringBuffer stringBuffer = new StringBuffer();
                    // Only RosterPacket packets reach the listener; the AndFilter wraps a single
                    // filter.
                    PacketFilter rosterFilter = new AndFilter(new PacketTypeFilter(
                            RosterPacket.class));
                    subscribeListener = new PacketListener() {
                        public void processPacket(Packet packet) {
                            // Only IQ packets of type result are parsed; set or error packets fall
                            // through without storing anything.
                            if (packet instanceof org.jivesoftware.smack.packet.IQ) {
                                org.jivesoftware.smack.packet.IQ iq = (org.jivesoftware.smack.packet.IQ) packet;
                                org.jivesoftware.smack.packet.IQ.Type type = iq
                                        .getType();
                                if (type.equals(org.jivesoftware.smack.packet.IQ.Type.RESULT)) {
                                    String xml = iq.getChildElementXML();
                                    // Drops the opening query tag of the child XML, then splits on
                                    // "</item>". The last piece is whatever follows the final item,
                                    // and the loop bound skips it.
                                    String _xml = xml.substring(xml.indexOf(">") + 1);
                                    String[] items = _xml.split("</item>");
                                    // For example, child XML holding three items splits into four
                                    // pieces, and s runs from 0 to 2.
                                    for (int s = 0; s < items.length - 1; s++) {
                                        String item = items[s];
                                        // Takes items whose subscription is "both" and that are at least
                                        // 47 characters long, and keeps characters 11 through 46, which
                                        // is 36 characters.
                                        if (item.contains("subscription=\"both\"") && item.length() >= 47) {
                                            String uid = item.substring(11, 47);

                                            // Each uid is followed by ";", so two matching items
                                            // give "u1;u2;".
                                            stringBuffer.append(uid + ";");
                                        }

                                    }
                                    // Runs once per roster result even when no item matched, in
                                    // which case the buffer's earlier content, or an empty string,
                                    // is stored again.
                                    UserPreference
                                            .getInstance(act)
                                            .storeFriendUids(
                                                    stringBuffer
                                                            .toString());
                                    return;
                                }
                            }
                        }
                    };
                    XmppConnectionManager.getInstance().getConnection()
                            .addPacketListener(subscribeListener, rosterFilter);

                    // 登录
                    XmppConnectionManager.getInstance().getConnection()
                            .login(userName, pwd, userName);
                    System.out.println("_________________________________4");
                } catch (Exception e) {
                    // Disconnecting drops a half-opened connection before the failure is reported.
                    XmppConnectionManager.getInstance().disconnect();
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // When mHandle is null, the outcome shows only in the printed stack trace.
                    if (mHandle != null) {
                        mHandle.sendMessage(msg);
                    }
                    e.printStackTrace();
                    return;
                }
                // This runs outside the try, so an exception from here on ends the thread without
                // any what code reaching mHandle.
                off.getOfflineMsg();
                Presence presence = new Presence(
                        org.jivesoftware.smack.packet.Presence.Type.available);
                // Other clients see this mode and the status "online" once login completes.
                presence.setMode(org.jivesoftware.smack.packet.Presence.Mode.chat);
                presence.setStatus("online");
                XmppConnectionManager.getInstance().getConnection()
                        .sendPacket(presence);

                Message msg = Message.obtain();
                msg.what = 1;
                if (mHandle != null) {
                    mHandle.sendMessage(msg);
                }
            }
        }.start();

    }


    public void userLoginTwo(final String userName, final String pwd, final Handler mHandle) {
        // These lookups run on the calling thread before the new thread starts, so act must
        // already be set here.
        final String uid = UserPreference.getInstance(act).getUid();
        // Read once; every room join below uses this same time as the start of its history.
        final String time = MsgManager.getInstance(act).getGroupMsgTime("2",uid);
        final ArrayList<Clazz> clazzs = ClazzListManager.getInstance(act).getAllClazzList(uid,"1");
        // Removes later entries whose classId equals an earlier one, walking j backward so that
        // removals don't shift entries still to be checked; the first occurrence stays. Example:
        // ids A,B,A,C,B: i = 0 removes index 2, giving A,B,C,B, then i = 1 removes index 3, giving
        // A,B,C.
        for(int i=0;i<clazzs.size()-1;i++){
            for(int j = clazzs.size()-1;j>i;j--){
                if(clazzs.get(j).classId.equals(clazzs.get(i).classId)){
                    clazzs.remove(j);
                }
            }
        }
        // After deduplication each classId maps to one Clazz; without it the map would keep the
        // last duplicate while Global.clazzs kept all of them.
        for(int j = 0;j<clazzs.size();j++){
            Global.cHashMap.put(clazzs.get(j).classId, clazzs.get(j));
        }
        // Global.clazzs is the same list object that the thread later iterates for room joins.
        Global.clazzs = clazzs;
        // Same reconnect, roster and login sequence as userLogin, but the listener stores uids
        // through the field act and failure is reported as what = 5.
        new Thread() {

            @Override
            public void run() {

                try {
                    Presence presence = new Presence(Presence.Type.unavailable);
                    if (XmppConnectionManager.getInstance().getConnection() != null
                            && XmppConnectionManager.getInstance()
                            .getConnection().isConnected()) {
                        XmppConnectionManager.getInstance().getConnection()
                                .sendPacket(presence);
                    }
                    XmppConnectionManager.getInstance().disconnect();

                    XmppConnectionManager.getInstance().init();

                    XmppConnectionManager.getInstance().getConnection()
                            .connect();

                    // 登录前注册: 登录时就会送来好友名单(roster), 不能错过
                    final StringBuffer stringBuffer = new StringBuffer();
                    PacketFilter rosterFilter = new AndFilter(new PacketTypeFilter(
                            RosterPacket.class));
                    subscribeListener = new PacketListener() {
                        public void processPacket(Packet packet) {
                            if (packet instanceof org.jivesoftware.smack.packet.IQ) {
                                org.jivesoftware.smack.packet.IQ iq = (org.jivesoftware.smack.packet.IQ) packet;
                                org.jivesoftware.smack.packet.IQ.Type type = iq
                                        .getType();
                                if (type.equals(org.jivesoftware.smack.packet.IQ.Type.RESULT)) {
                                    String xml = iq.getChildElementXML();
                                    String _xml = xml.substring(xml.indexOf(">") + 1);
                                    String[] items = _xml.split("</item>");
                                    for (int s = 0; s < items.length - 1; s++) {
                                        String item = items[s];
                                        if (item.contains("subscription=\"both\"") && item.length() >= 47) {
                                            String uid = item.substring(11, 47);
                                            stringBuffer.append(uid + ";");
                                        }
                                    }
                                    UserPreference
                                            .getInstance(act)
                                            .storeFriendUids(
                                                    stringBuffer
                                                            .toString());
                                    return;
                                }
                            }
                        }
                    };
                    XmppConnectionManager.getInstance().getConnection()
                            .addPacketListener(subscribeListener, rosterFilter);

                    // 登录
                    XmppConnectionManager.getInstance().getConnection()
                            .login(userName, pwd, userName);
                } catch (Exception e) {
                    // A failure here skips offline messages, presence and all room joins.
                    XmppConnectionManager.getInstance().disconnect();
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 5;
                    if (mHandle != null) {
                        mHandle.sendMessage(msg);
                    }
                    return;
                }
                off.getOfflineMsg();
                Presence presence = new Presence(
                        org.jivesoftware.smack.packet.Presence.Type.available);
                presence.setMode(org.jivesoftware.smack.packet.Presence.Mode.chat);
                presence.setStatus("online");
                XmppConnectionManager.getInstance().getConnection()
                        .sendPacket(presence);

                // join the group chat room of every class that is not blocked
                for(int i=0;i<clazzs.size();i++){
                    // Each class has its own try, so one failed join does not stop the rest.
                    try{
                        // Only the exact string "false" joins; any other value, including a
                        // different case, skips the class.
                        if(clazzs.get(i).classBlocked.equals("false")){
                            // The room address is the classId followed by the fixed service
                            // domain.
                            MultiUserChat muc = new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), clazzs.get(i).classId+"@muc.chat-server.example");
                            DiscussionHistory dis=new DiscussionHistory();
                            // The stored time and Utils.getCurrentTime() must both fit this
                            // pattern; a parse failure lands in the catch and skips that room.
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date sinceDate;
                            if(time!=null&&!time.equals("")){
                                sinceDate = s.parse(time);
                            }else{
                                // Global.date is filled from the stored server time only when it
                                // is still 0; the since-date itself comes from
                                // Utils.getCurrentTime().
                                if(Global.date==0){
                                    Global.date = UserPreference.getInstance(act).getServerTime();
                                }
                                sinceDate= s.parse(Utils.getCurrentTime());
                            }
                            Calendar exampleCalendar= Calendar.getInstance();
                            exampleCalendar.setTime(sinceDate);
                            // History starts 3 seconds after the chosen time; for example, a
                            // stored time ending 10:15:30 asks for messages from 10:15:33 on,
                            // which leaves out a message stamped exactly at the stored time.
                            exampleCalendar.add(java.util.Calendar.SECOND,3);
                            sinceDate = exampleCalendar.getTime();
                            dis.setSince(sinceDate);
                            // Joins with uid as nickname and an empty password, waiting up to the
                            // Smack packet reply timeout.
                            muc.join(uid, "", dis, SmackConfiguration.getPacketReplyTimeout());
                            // Joined rooms are kept in Global.mucs by classId, replacing any
                            // earlier entry for that class.
                            Global.mucs.put(clazzs.get(i).classId,muc);
                            Message msg = Message.obtain();
                            msg.what = 4;
                            // One what = 4 message goes out per joined room, so three unblocked
                            // classes give up to three messages.
                            mHandle.sendMessage(msg);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        // The error is logged under the tag "error" as well as printed.
                        Log.e("error", "MultiUserChat join", e);
                    }
                }
            }
        }.start();

    }

}
