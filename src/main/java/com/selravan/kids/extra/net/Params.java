/*
 * Base class for every request. Subclasses supply a type number, and getParams builds the JSON
 * body with one shared Gson instance.
 */
package com.selravan.kids.extra.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 联网请求参数。getParams() 给出服务器读取的JSON：先是 "type"，再是子类的各个字段(字段名即小写的键名)；
 * transient 字段(如 isloading)只在本地使用，不发送。
 */
public abstract class Params {
	private static final Gson gson = new Gson();

	public abstract int getType();

	public String getParams() {
		JsonObject json = new JsonObject();
		json.addProperty("type", getType());
		// Gson drops static and transient fields, and by default null fields as well. A subclass
		// field named type would overwrite the one added above.
		for (Map.Entry<String, JsonElement> e : gson.toJsonTree(this).getAsJsonObject().entrySet()) {
			json.add(e.getKey(), e.getValue());
		}
		return json.toString();
	}
}
