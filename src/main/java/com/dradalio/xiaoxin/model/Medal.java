/*
 * Holds four String fields, all defaulting to empty; medal_price is text, so parse it before
 * arithmetic.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Medal implements Serializable {
    private static final long serialVersionUID = 4886564617556103459L;
    public String medal_id = "";
    public String medal_name = "";
    public String medal_price = "";
    public String medal_imgs = "";

}
