/*
 * Mutable record for one member-list row; its role picks which long-press menu appears.
 */
package com.selravan.kids.activity;

class FamilyMember {
    String name;
    String phone;
    int role;
    String whiteListId;
    String remark;

    FamilyMember() {
    }
}
