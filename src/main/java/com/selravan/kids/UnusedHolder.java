package com.selravan.kids;

/**
 * 空类
 */
class UnusedHolder
{
}
