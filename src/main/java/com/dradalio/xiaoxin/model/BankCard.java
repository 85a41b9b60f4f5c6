/*
 * Holds one bank card as five empty-defaulting strings plus a boolean flag that starts false.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class BankCard implements Serializable {
    private static final long serialVersionUID = 4309753290744101446L;


    public String id="";

    public String bankId="";

    public String cardNo="";
    //银行名称
    public String bankName="";

    public String bankImg="";

    public boolean flag=false;
}
