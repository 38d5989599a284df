/*
 * Immutable holder for one line of a support conversation: who spoke, what was said and when, all
 * kept as the strings given to the constructor.
 */
package com.velverel.support;

/**
 * 客服对话中的一条：说话人（"gm" 为客服，其它为玩家）、内容、时间。
 */
public class SupportSessionItem {
    private String speaker;
    private String content;
    private String time;

    public SupportSessionItem(String speaker, String content, String time) {
        this.speaker = speaker;
        this.content = content;
        this.time = time;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
