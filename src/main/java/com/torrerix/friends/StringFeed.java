/*
 * Holds a fixed set of 25 broadcast templates for game events such as top-ups, draws, upgrades,
 * level-ups and arena wins, looked up by a 1-based number. The placeholders {-a1-}, {-a2-} and
 * {-a3-} are returned unfilled.
 */
package com.torrerix.friends;

import java.util.ArrayList;

/**
 * 存储广播内容
 */
public class StringFeed {
	/**
	 * Index 0 holds template 1; the order follows the add calls in the constructor, not the order
	 * in which the fields are declared.
	 */
	private ArrayList<String> FeedList = new ArrayList<String>();
	private String FEED1 = "玩家{-a1-}充值198元，颁发荣誉称号“小土豪”！";
	private String FEED2 = "玩家{-a1-}充值488元，颁发荣誉称号“大土豪”！";
	private String FEED3 = "玩家{-a1-}充值648元，颁发荣誉称号“中东土豪”！";
	private String FEED4 = "玩家{-a1-}抽到了传说级小伙伴{-a2-}，这是走了狗屎运吗?";
	private String FEED5 = "玩家{-a1-}抽到了史诗级小伙伴{-a2-}，奉劝他快去买彩票吧！";
	private String FEED6 = "有惊无险！玩家{-a1-}将装备{-a2-}强化到了10级。";
	private String FEED7 = "恭喜恭喜！玩家{-a1-}将装备{-a2-}强化到了15级。";
	private String FEED8 = "好运逆天！玩家{-a1-}将装备{-a2-}强化到了20级。";
	private String FEED9 = "初露峥嵘！玩家{-a1-}将技能{-a2-}强化到了3级。";
	private String FEED10 = "技能大师！玩家{-a1-}将技能{-a2-}强化到了5级。";
	private String FEED11 =  "开什么玩笑？玩家{-a1-}将技能{-a2-}强化到了7级。";
	private String FEED12 =  "我勒个擦！玩家{-a1-}将技能{-a2-}强化到了10级。";
	private String FEED13 = "恭喜！玩家{-a1-}升到了6级，前途无量啊！";
	private String FEED14 = "恭喜！玩家{-a1-}升到了10级，再接再厉！";
	private String FEED15 = "恭喜！玩家{-a1-}升到了15级，再接再厉！";
	private String FEED16 = "恭喜！玩家{-a1-}升到了20级，再接再厉！";
	private String FEED17 = "恭喜！玩家{-a1-}升到了25级，再接再厉！";
	private String FEED18 = "恭喜！玩家{-a1-}升到了30级，再接再厉！";
	private String FEED19 = "恭喜！玩家{-a1-}升到了40级，再接再厉！";
	private String FEED20 = "恭喜！玩家{-a1-}升到了50级，再接再厉！";
	private String FEED21 = "玩家{-a1-}在竞技场战胜了{-a2-}，目前排{-a3-}位。";
	/**
	 * FEED23 is declared before FEED22, but the constructor adds FEED22 first, so GETFEED(22)
	 * returns the level-60 text and GETFEED(23) the level-70 text.
	 */
	private String FEED23 = "恭喜！玩家{-a1-}升到了70级，再接再厉！";
	private String FEED22 = "恭喜！玩家{-a1-}升到了60级，再接再厉！";
	private String FEED24 = "恭喜！玩家{-a1-}将小伙伴{-a2-}进化成了{-a3-}";
	private String FEED25 = "恭喜！玩家{-a1-}的人头在通缉榜上被{-a2-}拿去了！";
	
	public StringFeed(){
		FeedList.add(FEED1);
		FeedList.add(FEED2);
		FeedList.add(FEED3);
		FeedList.add(FEED4);
		FeedList.add(FEED5);
		FeedList.add(FEED6);
		FeedList.add(FEED7);
		FeedList.add(FEED8);
		FeedList.add(FEED9);
		FeedList.add(FEED10);
		FeedList.add(FEED11);
		FeedList.add(FEED12);
		FeedList.add(FEED13);
		FeedList.add(FEED14);
		FeedList.add(FEED15);	
		FeedList.add(FEED16);
		FeedList.add(FEED17);
		FeedList.add(FEED18);
		FeedList.add(FEED19);
		FeedList.add(FEED20);
		FeedList.add(FEED21);
		FeedList.add(FEED22);
		FeedList.add(FEED23);
		FeedList.add(FEED24);
		FeedList.add(FEED25);
	}	
	/**
	 * Maps num to index num - 1, so GETFEED(1) returns FEED1 and GETFEED(25) returns FEED25; 0,
	 * negatives or values above 25 throw IndexOutOfBoundsException.
	 */
	public String GETFEED(int num){
		return FeedList.get(num -1);
	}
}
