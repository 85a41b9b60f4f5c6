/*
 * Gson TypeToken subclass whose generic superclass captures List<QueryWatcherListResult>, so that
 * getType() can drive parsing of the watcher list reply.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.net.QueryWatcherListResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class WatcherListType extends TypeToken<List<QueryWatcherListResult>> {
    final FamilySettingHandler handler;

    WatcherListType(FamilySettingHandler familySettingHandler) {
        this.handler = familySettingHandler;
    }
}
