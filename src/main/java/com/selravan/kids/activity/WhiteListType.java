/*
 * Gson TypeToken subclass whose generic superclass captures List<QueryWhiteListResult>, so
 * getType() can drive parsing of the white list reply.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.net.QueryWhiteListResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class WhiteListType extends TypeToken<List<QueryWhiteListResult>> {
    final FamilySettingHandler handler;

    WhiteListType(FamilySettingHandler familySettingHandler) {
        this.handler = familySettingHandler;
    }
}
