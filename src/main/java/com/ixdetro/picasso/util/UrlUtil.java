package com.ixdetro.picasso.util;

import com.ixdetro.picasso.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The content server's addresses, all on {@link Const.URL#HOST}. Lists take skip, limit and order
 * as request parameters and answer res.&lt;module&gt; with res.meta.more.
 */
public class UrlUtil {

    private static final String V1 = Const.URL.HOST + "/v1/";

    /** The items of a module */
    public static String getItemListUrl(String module) {
        return V1 + module;
    }

    /** One item: res.&lt;module&gt; */
    public static String getItemDetailUrl(String module, String id) {
        return V1 + module + "/" + id;
    }

    /**
     * An item's comments (res.comment, res.hot), with the albums and subjects holding it and,
     * under res.&lt;module&gt;, whether the user favours it. type is the item's kind.
     */
    public static String getCommentUrl(String module, String type, String id) {
        return V1 + "comment/" + module + "/" + type + "/" + id;
    }

    /** Posts a comment or a reply on an item */
    public static String addCommentUrl(String module, String type, String id) {
        return getCommentUrl(module, type, id) + "/add";
    }

    /** Up-votes one comment of an item */
    public static String upCommentUrl(String module, String type, String id, String commentId) {
        return getCommentUrl(module, type, id) + "/" + commentId + "/up";
    }

    /** Items of a module whose name, description or tags hold the keyword, and albums of them (res.album) */
    public static String getKeywordItemListUrl(String module, String keyword) {
        return V1 + module + "/keyword/" + encode(keyword);
    }

    /** A user's favourites of a module */
    public static String getFavBeanUrl(String module, String uid) {
        return V1 + "user/" + uid + "/favor/" + module;
    }

    /** A user's uploads of a module */
    public static String getUserUploadList(String uid, String module) {
        return V1 + "user/" + uid + "/upload/" + module;
    }

    /** QQ, WeChat and Weibo login: answers the user and the session header */
    public static String getUserSocialLogin() {
        return V1 + "user/social/login";
    }

    /** The device's login (device_id), or the session's user: answers the user and the session header */
    public static String getUserLoginUrl() {
        return V1 + "user/login";
    }

    /** One user: res.user */
    public static String getUserInfoUrl(String uid) {
        return V1 + "user/" + uid;
    }

    /** Posts the logged-in user's new avatar image: res.user */
    public static String getUserAvatarUrl() {
        return V1 + "user/avatar";
    }

    /** The titles users can send each other: res.title */
    public static String getTitleListUrl() {
        return V1 + "title";
    }

    /** Asks for upload keys and a token for the composer's images */
    public static String getWpUploadURL() {
        return V1 + "upload";
    }

    /** The daily check-in of a user: res.score, res.level, res.msg */
    public static String getArrivalURL(String uid) {
        return V1 + "user/" + uid + "/arrival";
    }

    /** Reports an ad click of a user: res.medal, the medals it earned */
    public static String getClickAdActionURL(String uid) {
        return V1 + "user/" + uid + "/adclick";
    }

    /** Sends a title to another user */
    public static String getSendTitleURL() {
        return V1 + "title/send";
    }

    /** The current skin: res.skin */
    public static String getSkinURL() {
        return V1 + "skin";
    }

    /** Records a share of the logged-in user */
    public static String getUserShare(String id, String kind, String shareKind) {
        return V1 + "share?id=" + encode(id) + "&kind=" + encode(kind) + "&share_kind=" + encode(shareKind);
    }

    /** The wallpaper home page: the hot list, and on its first page the home units (res.homepage) and res.alert */
    public static String getMetaHomePageURL() {
        return V1 + "wallpaper/homepage";
    }

    /** The portrait wallpaper home page */
    public static String getMetaPortraitHomePageURL() {
        return V1 + "portrait/homepage";
    }

    /** The video wallpapers' recommended list */
    public static String getVideoWpItemRecommendUrl() {
        return V1 + "videowp/homepage";
    }

    public static String getDiscoverUrl() {
        return Const.URL.HOST + "/web/discover";
    }

    public static String getSquareUrl() {
        return Const.URL.HOST + "/web/square";
    }

    /** The logged-in user's messages: replies, titles and medals */
    public static String getNoticeCenterMsgUrl() {
        String uid = UserUtil.getInstance().getUid();
        return Const.URL.HOST + "/web/notice?uid=" + encode(uid == null ? "" : uid);
    }

    public static String getPortraitHelpUrl() {
        return Const.URL.HOST + "/web/help/portrait";
    }

    public static String getUploadStatementPageUrl() {
        return Const.URL.HOST + "/web/upload/statement";
    }

    /** The users with the most points */
    public static String getUserHotPageUrl() {
        return Const.URL.HOST + "/web/user/hot";
    }

    public static String getWebAvatarCategoryUrl() {
        return Const.URL.HOST + "/web/avatar/category";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
