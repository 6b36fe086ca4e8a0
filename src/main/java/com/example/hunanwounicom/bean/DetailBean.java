/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.example.hunanwounicom.bean;

public class DetailBean {
}
