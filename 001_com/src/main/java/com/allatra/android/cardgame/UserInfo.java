/*
 * Process-wide static registry of players keyed by id, holding each player's name and avatar
 * bitmap. addPlayer replaces any earlier entry with the same id, and getUser returns null for an
 * id that was never added.
 */
package com.allatra.android.cardgame;

import android.graphics.Bitmap;

import java.util.HashMap;

public class UserInfo {
    static HashMap<String,Info> data = new HashMap<String,Info>();

    public static class Info {
        public String  id;
        public String  name;
        public Bitmap  avatar;
    }
    
    public static void addPlayer(String id,String name,Bitmap avatar) {
        Info info = new Info();
        
        info.id = id;
        info.name = name;
        info.avatar = avatar;
        
        data.put(info.id,info);
    }
    
    public static Info getUser(String id) {
        return data.get(id);
    }
}
