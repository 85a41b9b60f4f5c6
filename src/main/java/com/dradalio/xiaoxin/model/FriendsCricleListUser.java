/*
 * Holds eleven String fields with user, event and counter values.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class FriendsCricleListUser implements Serializable {

    private static final long serialVersionUID = 6898800608287782123L;

    public String userId = "";

    public String fullName = "";

    public String isDelete = "";

    public String eventOwnerImage = "";

    public String favouriteNum = "";

    public String eventInfo = "";

    /**
     * The only field here without an initializer, so it is null rather than empty until set; check
     * it before parsing.
     */
    public String commentNum;

    public String eventId = "";

    public String createTime = "";

    public String eventImage = "";

    public String isFavourite = "";

}
