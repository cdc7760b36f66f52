/*
 * Gathers the event and query hooks for the KTV link in one class, and every method body is either
 * empty or returns a fixed default: false from isConnect and isSync, an empty string from
 * askOnLine, null from getOrderList and getHistoryList, and 0 from getOrderCount. Each exchange is
 * split in two: a get-method answers a request for data, and its partner (orderList, orderCount or
 * historyList) takes data that has arrived.
 */
package com.belnolia.servercase.impl;

import com.belnolia.servercase.domain.PhoneInfo;

import java.util.List;
import java.util.Map;

public class UdpEventCallBack {
	
	/**
	 * The fixed false answers no to every connection query unless the method is overridden.
	 */
	public boolean isConnect(String ip, String devInfo, int udpPort, int tcpPort)
	{
		//询问是否愿意连接
		return false;
	}
	
	public void allowConnect(String devInfo, String ip)
	{
		//允许连接
	}
	
	public void notAllowConnect()
	{
		//禁止连接
	}
	
	public String askOnLine()
	{
		//回应网络上存在的WIFIktv设备ip
		return "";
	}
	
	public boolean isSync(String userId, String pwd, String ip, String devInfo)
	{
		//询问是否同步数据
		return false;
	}
	
	public void allowSync()
	{
		//允许同步数据
	}
	
	public void notAllowSync()
	{
		//拒绝同步数据
	}
	
	public void changePlayStatus(String status)
	{
		//播放，暂停等操作
	}
	
	public void playNext()
	{
		//下一首
	}
	
	public void changeSingerStatus()
	{
		//切换现在演唱的人，也就是控制主伴唱切换
	}
	
	public void repeatSing()
	{
		//重唱
	}
	
	public void topSong(int songId, int random, String ip)
	{
		//置顶歌曲
	}
	
	public void playSong(String songId, String songName, String singer, String url, String random)
	{
		//开始播放某位用户的歌曲
	}
	public void changeMicVol(int vol)
	{
		//改变话筒音量
	}
	public void changeAccompanyVol(int vol)
	{
		//改变伴奏音量
	}
	public void changeEchoVol(int vol)
	{
		//改变混响音量
	}
	
	public void orderSong(String songId, String songName, String singer)
	{
		//点歌
	}
	
	/**
	 * Returns null rather than an empty map, so a caller must check for null before reading from
	 * the result.
	 */
	public Map<String, Object> getOrderList(int page, int pageSize)
	{
		//获取点歌列表
		return null;
	}
	public void orderList(Map<String, Object> map)
	{
		//获取到点歌列表
	}
	
	public int getOrderCount()
	{
		//获取已点歌曲数
		return 0;
	}
	public void orderCount(int count)
	{
		//获取到已点歌曲数
	}
	
	public void orderListChanged()
	{
		//已点列表改变事件
	}
	
	/**
	 * Each map in indexes stands for one song, which is the shape
	 * JsonParser.parseDeleteOrderSongResult builds, with songid and random keys.
	 */
	public void deleteOrderSong(List<Map<String, String>> indexes)
	{
		//删除已点歌曲
	}
	
	public void onLine(String devinfo, String userId, String ip, int udpPort)
	{
		//在线
	}
	
	public void devicesChange(List<PhoneInfo> list)
	{
		//在线设备列表改变
	}
	
	public void applause()
	{
		//掌声
	}
	
	public void sendFlower()
	{
		//获取到人送鲜花消息
	}
	
	public void fileOver(String filePath)
	{
		//发文件成功
	}
	
	public void sendFileOver(String filePath)
	{
		//发文件到pad成功
	}
	
	public void loadOldDb()
	{
		//加载旧版本的历史列表信息
	}
	
	public void deleteDuplicatesong()
	{
		//去重
	}
	
	/**
	 * Like getOrderList, this returns null, not an empty map.
	 */
	public Map<String, Object> getHistoryList(int page, int pageSize)
	{
		//获取历史列表
		return null;
	}
	public void historyList(Map<String, Object> map)
	{
		//获取到历史列表
	}
	
	public void historyListChanged()
	{
		//历史列表改变
	}
}
