/*
 * Has no members; GuardianItem keeps one in its extra field.
 */
package com.selravan.kids.model;

public class GuardianExtra {
}
