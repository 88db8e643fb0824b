package kr.co.callalin.toy.api.result.model;

import java.util.Map;

/**
 * One item of a plate: its title, what it does (code) and the code's values (url, query, forumId,
 * push_label, phone_label, or the game's own for meta_js).
 */
public class NXToyPlateInfo {
    public String title;
    public String code;
    /**
     * Values are untyped, so read each one by the keys its code defines.
     */
    public Map<String, Object> meta;
}
