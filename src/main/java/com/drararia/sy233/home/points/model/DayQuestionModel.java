/*
 * One daily quiz question: its point reward, text, option strings, a single-char answer, and flags
 * for completion and for the user's result.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

/**
 * 每日答题
 */
public class DayQuestionModel {
    public int pointsValue;                 //题目可获得的积分值
    public String questionContent = "";        //题目内容
    public char answer;                    //题目答案
    public List<String> questionOptions = Collections.emptyList();     //题目选项
    public boolean done;                    //是否已完成
    public int result;                      //题目是否回答正确；用于显示用户回答答案的正确性
}
