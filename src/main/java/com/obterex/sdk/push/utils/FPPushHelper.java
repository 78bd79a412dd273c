/*
 * Parses the comma-separated ids stored under "notification_ids" in the private "fp_push"
 * preferences into integers, trimming each entry. Entries that are blank or not integers are
 * skipped, so a missing value gives an empty list. For example, "3, x,,5" gives [3, 5].
 */
package com.obterex.sdk.push.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reads the scheduled local-notification ids kept in SharedPreferences ("fp_push", "notification_ids",
 * comma separated).
 */
public class FPPushHelper {
    public static ArrayList<Integer> getList(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        String ids = context.getSharedPreferences("fp_push", Context.MODE_PRIVATE).getString("notification_ids", "");
        for (String id : ids.split(",")) {
            try {
                list.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }
}
