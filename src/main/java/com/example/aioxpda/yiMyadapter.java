/*
 * YokActivity's read-only totals of a confirmed scan: vaccine name and amount per batch, the rows
 * that Myadter shows for WarehousingActivity.
 */
package com.example.aioxpda;

import android.content.Context;

import java.util.List;

public class yiMyadapter extends Myadter {

    public yiMyadapter(Context ct, List<DtoForShow> list) {
        super(ct, list);
    }
}
