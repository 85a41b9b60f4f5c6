/*
 * Handles the network replies posted back to the family settings activity, keyed by message.what,
 * with the reply JSON in message.obj. A null body is treated as a network failure and a result
 * code of 0 as success. Most write replies reload the member list through activity.loadMembers()
 * on success and leave the progress dialog up; on failure they dismiss it and show a toast. Query
 * replies store parsed lists or config on the activity and in AppState, and the two list replies
 * always redraw the member list, even when nothing was parsed.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.DeleteTerminalParams;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListResult;

import java.util.List;

class FamilySettingHandler extends BaseHandler {
    final NewFamilySettingActivity activity;

    FamilySettingHandler(NewFamilySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Every branch casts message.obj to String, so a reply posted with any other object type
        // would fail the cast.
        String jsonData;
        switch (message.what) {
            // A zero code sets AppState.terminalListChanged and closes the screen. A non-zero code
            // only dismisses the dialog, with no toast.
            case 1007:
                this.activity.progressDialog.dismiss();
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        AppState.terminalListChanged = true;
                        this.activity.finish();
                    }
                    break;
                }
                // Reached only when jsonData is null, because the break inside the if skips this
                // toast for any reply that arrived.
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1051:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        // Success leaves the progress dialog showing while loadMembers() refreshes
                        // the list. Only the failure paths below dismiss it.
                        this.activity.loadMembers();
                        break;
                    }
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "删除失败");
                    break;
                }
                this.activity.progressDialog.dismiss();
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1058:
                jsonData = (String) message.obj;
                if (jsonData != null && NetUtils.parseResultCode(jsonData) == 0) {
                    // Replaces the watcher list with the parsed List<QueryWatcherListResult>. On a
                    // null or failed reply the previous list is kept.
                    this.activity.watcherList = NetUtils.parseResultType(new WatcherListType(this).getType(), jsonData);
                }
                // Runs even on a null or failed reply, so the list is redrawn from whatever
                // watcherList and whiteList currently hold.
                this.activity.updateMemberList();
                break;
            case 1022:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        // Same pattern as above: success reloads members with the dialog still up,
                        // while a failed code or a missing body dismisses it and shows a toast.
                        this.activity.loadMembers();
                        break;
                    }
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "添加失败");
                    break;
                }
                this.activity.progressDialog.dismiss();
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1023:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        this.activity.loadMembers();
                        break;
                    }
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "修改失败");
                    break;
                }
                this.activity.progressDialog.dismiss();
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1024:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        this.activity.loadMembers();
                        break;
                    }
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "删除失败");
                    break;
                }
                this.activity.progressDialog.dismiss();
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1021:
                jsonData = (String) message.obj;
                if (jsonData != null && NetUtils.parseResultCode(jsonData) == 0) {
                    // Replaces the white list with the parsed List<QueryWhiteListResult> only on
                    // success. The redraw below runs either way.
                    this.activity.whiteList = NetUtils.parseResultType(new WhiteListType(this).getType(), jsonData);
                }
                this.activity.updateMemberList();
                break;
            case 1004:
                jsonData = (String) message.obj;
                if (jsonData != null && NetUtils.parseResultCode(jsonData) == 0) {
                    // Scans the server's terminal list for the terminal this screen shows,
                    // matching on terminalid.
                    List<TerminalListResult> terminalList = NetUtils.parseResultType(new TerminalListType(this).getType(), jsonData);
                    for (TerminalListResult terminalListResult : terminalList) {
                        if (this.activity.terminal.terminalid.equals(terminalListResult.terminalid)) {
                            // keep the owner flag in sync with the server
                            if (this.activity.terminal.isowner != terminalListResult.isowner) {
                                this.activity.terminal.isowner = terminalListResult.isowner;
                                // Also patches the entry returned by findTerminal, so the screen's
                                // terminal and that entry carry the same owner flag.
                                this.activity.findTerminal(this.activity.terminal.terminalid).isowner = this.activity.terminal.isowner;
                            }
                            // Returning stops at the first match. If no entry matches, or the
                            // owner flag already agrees, nothing changes.
                            return;
                        }
                    }
                }
                break;
            case 1005:
                jsonData = (String) message.obj;
                if (jsonData != null && NetUtils.parseResultCode(jsonData) == 0) {
                    // Keeps the parsed config on the activity and caches it in
                    // AppState.terminalConfigs under the terminal id. OwnerChangeCallback reads
                    // terminalConfig.imei from this field.
                    this.activity.terminalConfig = NetUtils.parseResult(TerminalConfigResult.class, jsonData);
                    AppState.terminalConfigs.put(this.activity.terminal.terminalid, this.activity.terminalConfig);
                }
                break;
            case 1063:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        this.activity.loadMembers();
                        // updateInfoParams holds the last request built by one of the member input
                        // callbacks. Its relation is copied into the cached
                        // AppState.userTerminalInfos entry for that terminal id, if such an entry
                        // exists.
                        if (this.activity.updateInfoParams != null) {
                            QueryUserTerminalInfoResult result = AppState.userTerminalInfos.get(this.activity.updateInfoParams.getTerminalid());
                            if (result != null) {
                                result.relation = this.activity.updateInfoParams.getRelation();
                            }
                        }
                        break;
                    }
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "修改失败");
                    break;
                }
                this.activity.progressDialog.dismiss();
                ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                break;
            case 1038:
                jsonData = (String) message.obj;
                if (jsonData != null) {
                    if (NetUtils.parseResultCode(jsonData) == 0) {
                        // ownership transferred; delete the terminal too if that was requested
                        if (this.activity.deleteAfterTransfer) {
                            // Posts the deletion through this same handler, so its reply arrives
                            // as another message. The progress dialog is left up for it.
                            NetUtils.postRequest(this.activity.handler, new DeleteTerminalParams(AppState.userKey, AppState.userId, this.activity.terminal.terminalid), this.activity.getApplicationContext());
                        } else {
                            // Without the delete request, this user is no longer the owner. The
                            // owner flag is cleared on both the screen's terminal and the
                            // findTerminal entry before the members are reloaded.
                            this.activity.terminal.isowner = 0;
                            this.activity.findTerminal(this.activity.terminal.terminalid).isowner = 0;
                            this.activity.loadMembers();
                        }
                    } else {
                        // A non-zero code dismisses the dialog without a toast, unlike the other
                        // write replies.
                        this.activity.progressDialog.dismiss();
                    }
                } else {
                    this.activity.progressDialog.dismiss();
                    ToastUtil.show(this.activity.getApplicationContext(), "请检查网络连接");
                }
                // Cleared after every outcome, so a later transfer started from
                // MemberKickCallback, which never sets the flag, does not also delete the
                // terminal.
                this.activity.deleteAfterTransfer = false;
                break;
            default:
                break;
        }
    }
}
