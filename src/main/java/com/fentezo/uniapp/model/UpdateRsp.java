/*
 * Has no fields, so any response mapped into it by Gson keeps nothing.
 */
package com.fentezo.uniapp.model;

public class UpdateRsp {
}
