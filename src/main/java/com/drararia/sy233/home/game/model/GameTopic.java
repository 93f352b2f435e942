/*
 * Serializable topic entry whose five string fields default to empty text and are both public and
 * wrapped by getters and setters.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

/**
 * 游戏专题实体类
 *
 */
public class GameTopic implements Serializable{

	/**
	 * The public fields and the accessors reach the same values, so a direct assignment shows
	 * through the getters.
	 */
	public String id = "";
    public String topicGameUrl = "";
    public String topicImageUrl = "";
    public String topicName = "";
    public String introduce = "";

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopicGameUrl() {
		return topicGameUrl;
	}

	public void setTopicGameUrl(String topicGameUrl) {
		this.topicGameUrl = topicGameUrl;
	}

	public String getTopicImageUrl() {
		return topicImageUrl;
	}

	public void setTopicImageUrl(String topicImageUrl) {
		this.topicImageUrl = topicImageUrl;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
