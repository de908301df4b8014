/*
 * Push payload holding a type string and its data as one raw string.
 */
package com.fentezo.uniapp.model;

public class PushInfo {

    public String data;
    public String type;
}
