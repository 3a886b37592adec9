package com.syberex.tools;

/**
 * 空的占位类，没有具体内容
 */
class UnusedPlaceholder {}
