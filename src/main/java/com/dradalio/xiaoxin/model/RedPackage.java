/*
 * Holds seventeen String fields, each null until assigned, covering ids, titles, descriptions,
 * price and several times.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class RedPackage implements Serializable {
    private static final long serialVersionUID = -1966718973994283604L;

    public String accessTime;
    // 接收人的ID
    public String userId;

    public String name;

    public String code;

    public String title;

    public String desc;

    public String desc1;

    public String xunzhId;

    // 目前是0，0：红包 1：网络爆米花
    public String type;

    public String status;

    public String url;

    public String msg;

    public String id;

    /**
     * Text, not a number; check for null and parse before arithmetic.
     */
    public String price;

    public String validTime;

    public String productId;

    public String useTime;
}
