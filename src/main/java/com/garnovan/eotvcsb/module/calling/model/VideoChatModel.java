/*
 * Declares the anchor requests of the calling screens: two list loads, profile loading, follow
 * toggling, a more-pages check and cancelling.
 */
package com.garnovan.eotvcsb.module.calling.model;

public interface VideoChatModel {
    //视频聊
    void loadVideoTalkPage(int page, String anchorStatusMap);

    //点将台
    void loadChooseTalkList(int pageSize, int pageNum);

    boolean hasMore();

    //主播个人信息
    void loadPersonalInfo(String personId);

    void followAnchor(String anchorId, String follow);

    void stopRequests();
}
