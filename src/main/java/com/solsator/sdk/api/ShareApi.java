/*
 * Wraps the share endpoints of the remote API, plus a fixed local music catalogue. Each network
 * method builds an ApiRequest from a method name and version and flags it as needing a session. It
 * then adds its arguments as named parameters and passes the request, the expected result type and
 * the caller's callback to an inherited async helper. Results therefore arrive through the
 * callback, not as return values. getMusicList alone does no request and builds a new list on
 * every call.
 */
package com.solsator.sdk.api;

import android.text.TextUtils;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Music;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStory;
import com.solsator.sdk.model.PhotoStorySimple;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareCreate;

import java.util.ArrayList;

public class ShareApi extends BaseApi {
    /**
     * Builds seven entries whose ids run from 0 to 6 in list order, so each entry's id equals its
     * index. The id-0 entry gets no music URL, while every other entry names an mp3 by bare file
     * name with no path.
     */
    public ArrayList<Music> getMusicList() {
        Music music1 = new Music();
        music1.setMusicId(0);
        music1.setMusicName("无");

        Music music2 = new Music();
        music2.setMusicId(1);
        music2.setMusicName("Flirt Again");
        music2.setMusicUrl("FlirtAgain.mp3");

        Music music3 = new Music();
        music3.setMusicId(2);
        music3.setMusicName("He Said You Are Beautiful");
        music3.setMusicUrl("HeSaidYouAreBeautiful.mp3");

        Music music4 = new Music();
        music4.setMusicId(3);
        music4.setMusicName("Lifejacket");
        music4.setMusicUrl("Lifejacket.mp3");

        Music music5 = new Music();
        music5.setMusicId(4);
        music5.setMusicName("Miss You");
        music5.setMusicUrl("MissYou.mp3");

        Music music6 = new Music();
        music6.setMusicId(5);
        music6.setMusicName("Return To Your Ladyfriend");
        music6.setMusicUrl("ReturnToYourLadyfriend.mp3");

        Music music7 = new Music();
        music7.setMusicId(6);
        music7.setMusicName("Susanna Investigates");
        music7.setMusicUrl("SusannaInvestigates.mp3");

        ArrayList<Music> musicList = new ArrayList<>();
        musicList.add(music1);
        musicList.add(music2);
        musicList.add(music3);
        musicList.add(music4);
        musicList.add(music5);
        musicList.add(music6);
        musicList.add(music7);
        return musicList;
    }

    /**
     * Pages through the caller's own shares. asyncPageList reads the items from the response field
     * "list" and the overall count from "total". offset and limit are sent unchanged, so all
     * paging arithmetic stays with the caller.
     */
    public void getMyShares(int offset, int limit, BusinessCallback<PageList<PhotoStorySimple>> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.my", "3.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        asyncPageList(request, PhotoStorySimple.class, "list", "total", callback);
    }

    /**
     * Unlike the other share requests, this one never calls setCacheable, so it keeps whatever
     * caching default ApiRequest has.
     */
    public void getShareDetail(String shareId, BusinessCallback<PhotoStory> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.detail", "1.0");
        request.setNeedSession(true);
        request.putParam("shareId", shareId);
        asyncRequest(request, PhotoStory.class, callback);
    }

    /**
     * Takes the same parameters and result type as createShare, but also sends shareId and targets
     * the edit method instead of the create method. Keep the two parameter sets in step when
     * either one changes.
     */
    public void editShare(String shareTo, String shareId, ArrayList<ShareContent> shareContentList, String title, int tpId, int musicId, int lbs, int showOrigin, String isFast,
                          BusinessCallback<ShareCreate> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.edit.v4", "2.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("shareId", shareId);
        request.putParam("shareTo", shareTo);
        request.putParam("shareContent", shareContentList);
        // A null or empty title is sent as an empty string, so the title parameter is always
        // present and never null.
        request.putParam("title", TextUtils.isEmpty(title) ? "" : title);
        request.putParam("lbs", lbs);
        request.putParam("isFast", isFast);
        request.putParam("showOrigin", showOrigin);
        request.putParam("tpId", tpId);
        request.putParam("musicId", musicId);
        asyncRequest(request, ShareCreate.class, callback);
    }

    public void createShare(String shareTo, ArrayList<ShareContent> shareContentList, String title, int tpId, int musicId, int lbs, int showOrigin, String isFast,
                            BusinessCallback<ShareCreate> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.create.v4", "2.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("shareTo", shareTo);
        request.putParam("shareContent", shareContentList);
        request.putParam("title", TextUtils.isEmpty(title) ? "" : title);
        request.putParam("lbs", lbs);
        request.putParam("isFast", isFast);
        request.putParam("showOrigin", showOrigin);
        request.putParam("tpId", tpId);
        request.putParam("musicId", musicId);
        asyncRequest(request, ShareCreate.class, callback);
    }

    /**
     * Uses the same paging and the same "list"/"total" parsing as getMyShares, but calls the
     * nice-list method.
     */
    public void getNiceShares(int offset, int limit, BusinessCallback<PageList<PhotoStorySimple>> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.nice.list", "2.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("offset", offset);
        request.putParam("limit", limit);
        asyncPageList(request, PhotoStorySimple.class, "list", "total", callback);
    }

    /**
     * Sends only the share id, and the callback receives the response parsed as a Boolean.
     */
    public void cancelShare(String shareId, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.share.cancel", "1.0");
        request.setNeedSession(true);
        request.setCacheable(false);
        request.putParam("shareId", shareId);
        asyncRequest(request, Boolean.class, callback);
    }
}
