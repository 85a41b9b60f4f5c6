/*
 * Gson TypeToken subclass whose generic superclass captures List<TerminalListResult>, so that
 * getType() can drive parsing of the terminal list reply.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.net.TerminalListResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class TerminalListType extends TypeToken<List<TerminalListResult>> {
    final FamilySettingHandler handler;

    TerminalListType(FamilySettingHandler familySettingHandler) {
        this.handler = familySettingHandler;
    }
}
