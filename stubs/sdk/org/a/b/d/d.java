package org.a.b.d;

/**
 * Stand-in for an obfuscated HTTP request handle of an outside library. The code only declares
 * fields of this type and never sets or calls them, so it has no members.
 */
public class d {
}
