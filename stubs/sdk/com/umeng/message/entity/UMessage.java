// Stand-in for the Umeng push SDK, which no registry serves: one push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    /** The payload of a custom message (the app's server sends JSON). */
    public String custom;
    public Map<String, String> extra = new HashMap<>();
    public boolean play_sound;
    public boolean play_vibrate;
}
