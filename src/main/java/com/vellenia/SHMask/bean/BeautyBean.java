/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.vellenia.SHMask.bean;

public class BeautyBean {
}
