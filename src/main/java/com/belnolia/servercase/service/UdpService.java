/*
 * Keeps one shared service that lets a TV and mobile devices find and control each other over the
 * local network: it sets the UDP and TCP ports for the chosen role, sends JSON-bodied UDP commands
 * to peers, and turns each received message into a call on a UdpEventCallBack. Peers live in the
 * static list kept by PhoneLineService; most send methods loop over that list and send one
 * datagram to each peer's stored UDP port. The expected order is getInstance, then
 * setUdpEventCallback, then startServer. startServer hands m_HandleReceiveListener to the UDP
 * receiver and starts a two-minute cycle in m_UpdateHandler. That cycle pings every peer and drops
 * peers not heard from for five minutes. Inbound messages refresh a peer's stored ports, fill in
 * role-based default ports when a message carries none, and then switch on the message type.
 */
package com.belnolia.servercase.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.impl.UdpEventCallBack;
import com.belnolia.servercase.tcp.TcpClient;
import com.belnolia.servercase.tcp.TcpServer;
import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.JsonParser;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.UdpReceive;
import com.belnolia.servercase.udp.UdpSend;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one instance is ever built, and almost all state is static, so every caller shares the same
 * ports, peer list and callback.
 */
public class UdpService {
	protected static final String TAG = "UdpService";
	/**
	 * Role values passed to getInstance; they decide the port layout and whether volume changes
	 * are relayed to other peers.
	 */
	public static final int MOBILE = 1;//手机版
	public static final int TV = 2;//TV版
	/**
	 * Stays 0 until the first getInstance call and is never changed afterwards, so a later call
	 * with another role has no effect.
	 */
	private static int m_DeviceType = 0;//设备类型
	private static TcpServer m_TcpServer = null;//TcpServer
	private static TcpClient m_TcpClient = null;//TcpCLient
	private static UdpService m_UdpService = null;
	private static UdpReceive m_UdpReceive = null;
	private static UdpSend m_UdpSend = null;
	private static Context m_Context = null;
	/**
	 * Null until setUdpEventCallback is called; while it is null, the receive handler ignores
	 * nearly every message type except ASK_ONLINE.
	 */
	private UdpEventCallBack m_UdpEventCallBack = null;
	/**
	 * 1000 * 60 * 5 = 300000 ms; a peer whose last recorded time is at least this old is removed
	 * by deleteOutOfTimePhone.
	 */
	private static final int OUT_OF_TIME = 1000 * 60 * 5;
	/**
	 * 1000 * 60 * 2 = 120000 ms; the delay between heartbeat and pruning runs of m_UpdateHandler.
	 */
	private static final int UPDATE_TIME = 1000 * 60 * 2;

	private UdpService() {// 构造函数，私有
	}

	//获得单例
	public static UdpService getInstance(Context context, int deviceType) {
		// Only the first call configures anything; the context and deviceType of every later call
		// are ignored, and the existing instance is returned.
		if (m_UdpService == null) {
			m_Context = context;
			m_DeviceType = deviceType;//根据TV还是手机设置相应的端口
			// UDP_SERVER_PORT is the port this device listens on (see startServer), and
			// UDP_RECEIVE_PORT is where findDevices broadcasts. The two roles swap these values,
			// so a TV listening on 2425 broadcasts to 2426, where mobiles listen, and the reverse.
			if (m_DeviceType == UdpService.TV) {
				Constant.UDP_RECEIVE_PORT = 2426;
				Constant.UDP_SERVER_PORT = 2425;
				Constant.TCP_SERVER_PORT = 2222;
			} else {
				Constant.UDP_RECEIVE_PORT = 2425;
				Constant.UDP_SERVER_PORT = 2426;
				Constant.TCP_SERVER_PORT = 2223;
			}
			// The helper services are fetched after the ports are set, in case they read Constant
			// when they start.
			m_UdpReceive = UdpReceive.getInstance(m_Context);//UDP接收服务
			m_UdpSend = UdpSend.getInstance();// UDP发送服务
			m_TcpServer = TcpServer.getInstance();//TCP服务
			m_TcpClient = TcpClient.getInstance();//TCP客户端
			// Building the instance also builds the two Handler fields. Handler() binds to the
			// Looper of the calling thread, so the first call must come from a thread that has
			// one, such as the main thread.
			m_UdpService = new UdpService();
		}
		return m_UdpService;
	}

	// 初始化所有事件处理方法，外部必须调用
	public UdpService setUdpEventCallback(UdpEventCallBack udpEventCallBack) {
		// Returns the shared instance so calls can be chained. Set it before startServer, because
		// messages that arrive while it is null are mostly dropped.
		m_UdpEventCallBack = udpEventCallBack;
		return m_UdpService;
	}
	
	/**
	 * Starts listening on UDP_SERVER_PORT and posts message 1, which m_UpdateHandler reposts
	 * itself each time it runs. Each call posts one more message 1, and so starts one more
	 * repeating cycle.
	 */
	public UdpService startServer() {
		//开启UDP接收服务
		m_UdpReceive.startServer(m_HandleReceiveListener, Constant.UDP_SERVER_PORT);
		//2分钟之后检查电话列表
		m_UpdateHandler.sendEmptyMessageDelayed(1, UPDATE_TIME);
		return m_UdpService;
	}
	

	/**
	 * 发送UDP消息
	 * @param sendIP发送IP
	 * @param receiveIP接收IP
	 * @param msgType消息类型
	 * @param body消息体
	 * @param receivePort接收端口
	 */
	public void sendUdpMessage(String sendIP, String receiveIP, int msgType,String body, int receivePort) {
		// A null or empty target drops the message silently, so callers need no check of their
		// own.
		if(receiveIP==null||"".equals(receiveIP)){
			return;
		}
		// Passing null for sendIP lets callers use the current local address at send time.
		if(sendIP==null){
			sendIP = Tools.getLocalHostIp();
		}
		// Each message carries this device's own UDP listen port and TCP server port. The peer's
		// handler reads them back as udpPort and tcpPort, and replies to them and stores them.
		UdpMessage msg = new UdpMessage(sendIP, //
				receiveIP, msgType, //
				body, //
				Constant.UDP_SERVER_PORT,//
				Constant.TCP_SERVER_PORT);
		// receivePort is only the destination of this datagram; it is separate from the reply
		// ports placed inside the message.
		m_UdpSend.sendMsg(msg, receivePort);
	}
	
	/**
	 * 发现设备
	 */
	public void findDevices() {
		//1广播类型
		sendUdpMessage(null, 
				Tools.getBroadCastIP(), 
				UdpMessage.MSG_TYPE_ASK_ONLINE, 
				null, 
				Constant.UDP_RECEIVE_PORT);
	}
	
	/**
	 * 申请连接
	 * @param receiveIP
	 * @param udpReceivePort UDP端口
	 */
	public void askConnect(String receiveIP, int udpReceivePort) {
		//构造消息体，包括设备信息
		String body = JsonParser.parseToJsonObject(//
				new String[] { "devinfo" }, //
				new String[] { Tools.getMachineInfo() });
		
		// The peer answers with ALLOW_CONNECT or NOT_ALLOW_CONNECT, and m_HandleReceiveListener
		// turns that answer into a callback.
		sendUdpMessage(null, 
				receiveIP, 
				UdpMessage.MSG_TYPE_ASK_CONNECT, 
				body, 
				udpReceivePort);
	}
	
	/**
	 * 同意连接
	 * @param ip
	 * @param tcpReceivePort TCP端口
	 */
	public void allowConnect(String ip, String devInfo, int udpReceivePort, int tcpReceivePort, boolean isApple) {
		//添加连接
		PhoneLineService.addPhone(new PhoneInfo(
							ip, 
							devInfo, 
							System.currentTimeMillis(),
							udpReceivePort,
							tcpReceivePort,
							isApple));
		//构造消息体，包括设备信息
		String body = JsonParser.parseToJsonObject(//
				new String[] { "devinfo" }, //
				new String[] { Tools.getMachineInfo() });
		
		// The peer is stored first, stamped with the current time, and the reply is sent after.
		// tcpReceivePort is only recorded here, for later TCP file transfers.
		sendUdpMessage(null, 
				ip, 
				UdpMessage.MSG_TYPE_ALLOW_CONNECT, 
				body, 
				udpReceivePort);
	}
	
	/**
	 * 不允许连接
	 * @param ip
	 * @param devInfo
	 * @param udpReceivePort
	 * @param tcpReceivePort
	 */
	public void notAllowConnect(String ip, String devInfo, int udpReceivePort, int tcpReceivePort) {
		//构造消息体，包括设备信息
		String body = JsonParser.parseToJsonObject(//
				new String[] { "devinfo" }, //
				new String[] { Tools.getMachineInfo() });
		
		// The peer is not added to the list; only udpReceivePort is used to address the refusal.
		sendUdpMessage(null, 
				ip, 
				UdpMessage.MSG_TYPE_NOT_ALLOW_CONNECT, 
				body, 
				udpReceivePort);
	}
	
	/**
	 * 发送提问同步信息
	 * @param receiveIP
	 * @param userId
	 * @param passwd
	 * @param udpReceivePort
	 */
	public void askAsnc(String receiveIP, String userId, String passwd, int udpReceivePort) {
		//构造消息体，包括设备信息、userId、密码
		String body = JsonParser.parseToJsonObject(//
				new String[] { "userid", "pwd", "devinfo" }, //
				new String[] { userId, passwd, Tools.getMachineInfo() });
		
		// userId and passwd go into the JSON body as they are; the receiving side hands them to
		// isSync to decide.
		sendUdpMessage(null, 
				receiveIP, 
				UdpMessage.MSG_TYPE_ASK_SYNC, 
				body, 
				udpReceivePort);
	}
	
	/**
	 * 同意同步
	 * @param ip
	 * @param udpReceivePort
	 */
	public void allowSync(String ip, int udpReceivePort) {
		// Sent in reply to ASK_SYNC when the callback's isSync returned true.
		sendUdpMessage(null, 
				ip, 
				UdpMessage.MSG_TYPE_ALLOW_SYNC, 
				null, 
				udpReceivePort);
	}
	
	/**
	 * 不同意同步
	 * @param ip
	 * @param udpReceivePort
	 */
	public void notAllowSync(String ip, int udpReceivePort) {
		// Sent in reply to ASK_SYNC when isSync returned false.
		sendUdpMessage(null, 
				ip, 
				UdpMessage.MSG_TYPE_NOT_ALLOW_SYNC, 
				null, 
				udpReceivePort);
	}
	
	/**
	 * 改变播放开关状态
	 * @param status
	 */
	public void playOrPause(String status) {
		// The local IP and body are computed once and reused for every peer. With an empty peer
		// list, nothing is sent.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"status"}, //
				new String[]{status});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_PLAY_PAUSE, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 下一首
	 */
	public void playNext() {
		// Same send-to-every-peer loop as playOrPause, with no body.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_PLAY_NEXT, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 改变歌手状态
	 */
	public void changeSingerStatus() {
		// Every stored peer gets the message, including peers added by an ASK_ONLINE probe.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_CHANGE_SINGER, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 重唱
	 */
	public void repeatSing() {
		// No body; the receiver just calls repeatSing on its callback.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_REPEAT_SING, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 置顶
	 */
	public void topSong(int index, int isRandom) {
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		// Both ints become decimal strings, for example index 3 and isRandom 1 become "3" and "1".
		// The receiver turns them back with Integer.parseInt.
		String body = JsonParser.parseToJsonObject(new String[]{"index", "random"}, 
				new String[]{index + "", //
				isRandom + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_TOP_ORDER, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 播放歌曲
	 * @param songId
	 * @param songName
	 * @param url
	 */
	public void playSong(String songId, String songName, String singer, String url, String random) {
		// random is already a string and is passed through without conversion; the receiver
		// forwards all five fields to playSong.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"songid", "songname", "singer", "url", "random"}, //
				new String[]{songId, songName, singer, url, random});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_PLAY_SONG, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 改变话筒音量
	 * @param vol
	 */
	public void changeMicVol(int vol) {
		// Sends to all peers. The private overload below skips the peer that caused the change and
		// is used only for relaying.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_CHANGE_MIC_VOL, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 改变伴奏音量
	 * @param vol
	 */
	public void changeAccompanyVol(int vol) {
		// Public form; it reaches every peer, the sender's own counterpart included.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 改变回声音量
	 * @param vol
	 */
	public void changeEchoVol(int vol) {
		// The "vol" key is the same one used by the mic and accompaniment messages; only the
		// message type tells them apart.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 点歌
	 * @param songId
	 * @param songName
	 * @param singer
	 */
	public void orderSong(String songId, String songName, String singer) {
		// Fields are sent as given; null values go to JsonParser as they are.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"songid", "songname", "singer"}, //
				new String[]{songId, songName, singer});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_ORDER_SONG, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 获取已点列表
	 * @param page
	 * @param pageSize
	 */
	public void getOrderSongList(int page, int pageSize) {
		// The reply comes back as ORDER_SONG_LIST and is sent only to the device that asked.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"page", "pagesize"}, //
				new String[]{page + "", pageSize + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_GET_ORDER_SONG_LIST, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 获取点歌数
	 */
	public void getOrderCount() {
		// Peers answer with ORDER_SONG_COUNT, which is handed to the callback's orderCount.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 掌声
	 */
	public void applause() {
		// No body; this is just an event broadcast to every peer.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_APPLAUSE, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 献花
	 */
	public void sendFlower() {
		// Same pattern as applause, with a different message type.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_FLOWER, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 已点列表改变
	 */
	public void orderSongListChanged(String ip) {
		// Skips the peer whose IP equals ip, so the device that changed the list is not told about
		// its own change. With ip null, equals never matches and every peer is notified.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, 
						null, 
						info.getUdpPort());
			}
		}
	}
	
	/**
	 * 删除已点歌曲
	 * @param order
	 */
	public void deleteOrderSong(List<Map<String, String>> order) {
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		// Unlike the other bodies, this one is a JSON array built from the list of maps.
		String body = JsonParser.parseToJsonArray(order);
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_DELETE_ORDER_SONG, 
					body, 
					info.getUdpPort());
		}
	}

	/**
	 * 断开连接
	 * @param ip
	 */
	public void disconnect(String ip) {
		// The port is read before removePhone, because the record is gone afterwards. An unknown
		// or null IP sends nothing.
		if(ip!=null){
			PhoneInfo phoneInfo = PhoneLineService.getPhone(ip);
			if(phoneInfo!=null){
				int udpPort = phoneInfo.getUdpPort();
				//删除电话号码列表
				PhoneLineService.removePhone(ip);
				//通知对方自己下线
				sendUdpMessage(null, 
								ip, 
								UdpMessage.MSG_TYPE_DISCONNECT, 
								null, 
								udpPort);
			}
		}
		
	}
	
	/**
	 * 获取设备列表
	 * @return
	 */
	public List<PhoneInfo> getDeviceList() {
		// Returns whatever PhoneLineService holds; the handler passes this to devicesChange after
		// a connect.
		return PhoneLineService.getPhoneList();
	}

	/**
	 * 发送点歌数量改变
	 * @param count
	 */
	public void orderCount(int count, String ip) {
		// Excludes ip in the same way as orderSongListChanged, so the device that reported the new
		// count is not sent it back.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"count"}, //
				new String[]{count + ""});
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_ORDER_SONG_COUNT, 
						body, 
						info.getUdpPort());
			}
		}
	}
	


	
	/**
	 * 开启TCP服务
	 * @param filePath
	 */
	public void startTcpServer(String filePath) {
		// A null or empty path falls back to the app cache directory with a trailing slash. The
		// receive Handler is passed on, so anything the TCP server posts goes through the same
		// dispatch switch.
		if(m_TcpServer!=null){
			if (filePath == null || "".equals(filePath)) {
				filePath = m_Context.getCacheDir().getAbsolutePath() + "/";
			}
			m_TcpServer.startServer(Constant.TCP_SERVER_PORT, filePath,m_HandleReceiveListener);
		}
		
	}
	
	/**
	 * 关闭TCP服务
	 */
	public void closeTcpServer() {
		// Does nothing when no TCP server instance was obtained.
		if(m_TcpServer!=null){
			m_TcpServer.closeServer();
		}
		
	}
	
	/**
	 * 发送文件
	 * @param fileName
	 * @param receiveIps
	 */
	public void sendFile(String fileName, List<String> receiveIps) {
		List<PhoneInfo> infos;
		// A non-empty list limits the transfer to those IPs, looked up one by one; a null or empty
		// list sends to every known peer.
		if(receiveIps!=null&&receiveIps.size()>0){
			infos = new ArrayList<PhoneInfo>();
			for(String ip:receiveIps){
				infos.add(PhoneLineService.getPhone(ip));
			}
		}else{
			infos = PhoneLineService.getPhoneList();
		}
		// Transfer results come back through m_HandleReceiveListener, for example as FILEOVER or
		// SENDFILEOVER, if the client posts them.
		m_TcpClient.sendFile(infos, fileName, m_HandleReceiveListener);
	}

	
	/**
	 * 载入老数据
	 */
	public void loadOldDb() {
		// Broadcast with no body; receivers call loadOldDb on their callback.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_LOADOLDDB, 
					null, 
					info.getUdpPort());
		}
	}

	/**
	 * 发送删除重复歌曲
	 */
	public void deleteDuplicateSong() {
		// The receiver also runs orderSongListChanged(null) after handling this message.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_DELETE_DUPLICATESONG, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 发送更新信息
	 */
	private void sendUpdateInfo() {
		// Heartbeat. Each peer that receives UPDATE_OBLINE refreshes this device's timestamp
		// through updateOnLineTime, which keeps it from timing out there.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_UPDATE_OBLINE, 
					null, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 更新ip地址最近在线时间
	 * @param ip
	 */
	private void updateOnLineTime(String ip) {
		// An IP not in the list is ignored.
		PhoneInfo info = PhoneLineService.getPhone(ip);
		if(info!=null){
			info.setTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * 删除超时的电话号码
	 */
	private void deleteOutOfTimePhone() {
		// A peer is removed once currentTime - time >= 300000. For example, a peer last seen
		// 300000 ms ago is removed, while one seen 299999 ms ago stays.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		long currentTime = System.currentTimeMillis();
		boolean isChanged = false;
		for(PhoneInfo info: phoneList){
			if(currentTime-info.getTime()>=OUT_OF_TIME){
				isChanged = true;
				PhoneLineService.removePhone(info.getIp());
			}
		}
		// devicesChange fires only when at least one peer was removed and a callback is set, with
		// the list as it is after removal.
		if(isChanged&&m_UdpEventCallBack!=null){
			//更新设备列表
			m_UdpEventCallBack.devicesChange(PhoneLineService.getPhoneList());
		}
	}

	/**
	 * 改变话筒音量
	 * @param vol
	 */
	private void changeMicVol(int vol, String ip) {
		// Relay form used by the handler on the TV. It forwards a peer's volume change to all
		// other peers and leaves out the sender, which already has the value.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_CHANGE_MIC_VOL, 
						body, 
						info.getUdpPort());
			}
		}
	}
	
	/**
	 * 改变伴奏音量
	 * @param vol
	 */
	private void changeAccompanyVol(int vol, String ip) {
		// Same exclusion rule as the private changeMicVol.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL, 
						body, 
						info.getUdpPort());
			}
		}
	}
	
	/**
	 * 改变回声音量
	 * @param vol
	 */
	private void changeEchoVol(int vol, String ip) {
		// Same exclusion rule as the private changeMicVol.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"vol"}, //
				new String[]{vol + ""});
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL, 
						body, 
						info.getUdpPort());
			}
		}
	}
	
	/**
	 * 获取已唱
	 * @param page
	 * @param pageSize
	 */
	public void getHistorySongList(int page, int pageSize) {
		// Like getOrderSongList, but the reply type is HISTORY_SONG_LIST.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		String body = JsonParser.parseToJsonObject(new String[]{"page", "pagesize"}, //
				new String[]{page + "", pageSize + ""});
		for (PhoneInfo info : phoneList) {
			sendUdpMessage(localHost, 
					info.getIp(), 
					UdpMessage.MSG_TYPE_GET_HISTORY_SONG_LIST, 
					body, 
					info.getUdpPort());
		}
	}
	
	/**
	 * 已唱列表改变
	 */
	public void historySongListChanged(String ip) {
		// Excludes ip; with null, every peer is notified.
		List<PhoneInfo> phoneList = PhoneLineService.getPhoneList();
		String localHost = Tools.getLocalHostIp();
		for (PhoneInfo info : phoneList) {
			if(!info.getIp().equals(ip)){
				sendUdpMessage(localHost, 
						info.getIp(), 
						UdpMessage.MSG_TYPE_HISTORY_SONG_LIST_CHANGE, 
						null, 
						info.getUdpPort());
			}
		}
	}
	
	/**
	 * 改变電話信息
	 * @param ip
	 * @param udpPort
	 * @param tcpPort
	 */
	private void changePhoneInfo(String ip, int udpPort, int tcpPort) {
		// A port of 0 means the message carried none, so the stored value is kept. Unknown IPs are
		// not added here.
		PhoneInfo info = PhoneLineService.getPhone(ip);
		if(info!=null){
			if(udpPort!=0){
				info.setUdpPort(udpPort);
			}
			if(tcpPort!=0){
				info.setTcpPort(tcpPort);
			}
		}
	}
	
	/**
	 * 返回服务器地址和端口信息
	 * @return
	 */
	public Map<String, String> getServerInfo() {
		// "port" is the UDP listen port written as a decimal string, for example "2425" on a TV.
		Map<String, String> serverInfo = new HashMap<String, String>();
		serverInfo.put("ip", Tools.getLocalHostIp());
		serverInfo.put("port", Constant.UDP_SERVER_PORT + "");
		return serverInfo;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler m_UpdateHandler = new Handler(){//更新设备列表
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled. The heartbeat is sent before pruning, and the next run is
			// posted only after both finish, so the period is two minutes plus the work time.
			switch(msg.what){
			case 1:
				sendUpdateInfo();//发送更新信息
				deleteOutOfTimePhone();//删除过期信息
				m_UpdateHandler.sendEmptyMessageDelayed(1, UPDATE_TIME);
				break;
			}
		}
	};
	
	/**
	 * 接收UDP收到的消息Hanlder
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_HandleReceiveListener = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> map;
			// Every message posted to this Handler must carry a UdpMessage in obj.
			UdpMessage message = (UdpMessage) msg.obj;
			//回复时对方的发送IP即接收IP
			String receiveIP = message.getSendIp();
			String sendIP = message.getReceiveIp();
			int udpReceivePort = message.getUdpPort();
			int tcpReivePort = message.getTcpPort();
			//更新电话对应的UDP和TCP端口
			changePhoneInfo(receiveIP, udpReceivePort, tcpReivePort);
			// The defaults point at the other role's ports. A mobile falls back to the TV's 2425
			// and 2222, and a TV (or an unset type 0) falls back to the mobile's 2426 and 2223.
			if(udpReceivePort==0){
				udpReceivePort = 2426;
				if(m_DeviceType == MOBILE){
					udpReceivePort = 2425;
				}
			}
			if(tcpReivePort==0){
				tcpReivePort = 2223;
				if(m_DeviceType == MOBILE){
					tcpReivePort = 2222;
				}
			}
			switch (msg.what) {
			// Connection requests are accepted without asking. allowConnect stores the peer and
			// replies before isConnect is called; then the current order count is sent and
			// listeners learn of the new device list.
			case UdpMessage.MSG_TYPE_ASK_CONNECT://询问是否连接
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseAskConnectResult(message.getBody());
					allowConnect(message.getSendIp(), //
							map.get("devinfo"), 
							udpReceivePort, 
							tcpReivePort,
							message.isApple());
					m_UdpEventCallBack.isConnect(message.getSendIp(), //
							map.get("devinfo"),
							udpReceivePort,
							tcpReivePort);
					// The callback was already checked above; this inner check does not change the
					// result.
					if(m_UdpEventCallBack!=null){
						//获取已点列表数量
						int count = m_UdpEventCallBack.getOrderCount();
						//构造消息内容
						String body = JsonParser.parseToJsonObject(new String[]{"count"}, //
								new String[]{count + ""});
						//发送已点数量
						sendUdpMessage(sendIP, receiveIP, UdpMessage.MSG_TYPE_ORDER_SONG_COUNT, body, udpReceivePort);
						//通知设备列表改变
						m_UdpEventCallBack.devicesChange(getDeviceList());
					}
				}
				break;
			case UdpMessage.MSG_TYPE_ALLOW_CONNECT://允许连接
				if (m_UdpEventCallBack != null) {
					// The answering device is stored only after the callback runs, so allowConnect
					// runs before the peer is in the list.
					map = JsonParser.parseOnLineResult(message.getBody());
					m_UdpEventCallBack.allowConnect(//
							map.get("devinfo"),//
							message.getSendIp());
					PhoneLineService.addPhone(new PhoneInfo(message.getSendIp(), //
							map.get("devinfo"), //
							System.currentTimeMillis(),//
							udpReceivePort,//
							tcpReivePort, //
							message.isApple()));
				}
				break;
			case UdpMessage.MSG_TYPE_NOT_ALLOW_CONNECT://拒绝连接
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.notAllowConnect();
				}
			break;
			case UdpMessage.MSG_TYPE_ASK_SYNC://询问是否同步
				if (m_UdpEventCallBack != null) {
					// The callback's boolean alone decides the reply, which goes to the sender's
					// UDP port.
					map = JsonParser.parseAskSyncResult(message.getBody());
					boolean allow = m_UdpEventCallBack.isSync(
							map.get("userid"),//
							map.get("pwd"), //
							message.getSendIp(), //
							map.get("devinfo"));
					if(!allow){
						notAllowSync(message.getSendIp(), udpReceivePort);
					}else{
						allowSync(message.getSendIp(), udpReceivePort);
					}
				}
				break;
			case UdpMessage.MSG_TYPE_ALLOW_SYNC://允许同步
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.allowSync();
				}
				break;
			case UdpMessage.MSG_TYPE_NOT_ALLOW_SYNC://拒绝同步
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.notAllowSync();
				}
				break;
			case UdpMessage.MSG_TYPE_PLAY_PAUSE://改变播放开关状态
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseChangePlayStatusResult(message.getBody());
					m_UdpEventCallBack.changePlayStatus(//
							map.get("status"));
				}
				break;
			case UdpMessage.MSG_TYPE_PLAY_NEXT://下一首
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.playNext();
				}
				break;
			case UdpMessage.MSG_TYPE_CHANGE_SINGER://改变歌手状态
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.changeSingerStatus();
				}
				break;
			case UdpMessage.MSG_TYPE_REPEAT_SING://重唱
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.repeatSing();
				}
				break;
			case UdpMessage.MSG_TYPE_TOP_ORDER://置顶
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseTopOrderSongResult(message.getBody());
					// A body without "index" or "random" makes Integer.parseInt throw
					// NumberFormatException inside the handler.
					m_UdpEventCallBack.topSong(Integer.parseInt(map.get("index")),//
							Integer.parseInt(map.get("random")),//
							message.getSendIp());
				}
				break;
			case UdpMessage.MSG_TYPE_PLAY_SONG://播放歌曲
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parsePlaySongResult(message.getBody());
					m_UdpEventCallBack.playSong(map.get("songid"), //
							map.get("songname"), //
							map.get("singer"), //
							map.get("url"), //
							map.get("random"));
				}
				break;
			case UdpMessage.MSG_TYPE_CHANGE_MIC_VOL://改变话筒音量
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseChangeVolResult(message.getBody());
					m_UdpEventCallBack.changeMicVol(Integer.parseInt(map.get("vol")));
					// Only the TV relays the change. For example, if phone A sets mic volume 7,
					// the TV applies 7 and sends it to phones B and C, but not to A. A mobile only
					// applies the change locally.
					if(m_DeviceType == TV){
						changeMicVol(Integer.parseInt(map.get("vol")),message.getSendIp());
					}
				}
				break;
			case UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL://改变伴奏音量
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseChangeVolResult(message.getBody());
					m_UdpEventCallBack.changeAccompanyVol(Integer.parseInt(map.get("vol")));
					if(m_DeviceType == TV){
						changeAccompanyVol(Integer.parseInt(map.get("vol")),message.getSendIp());
					}
				}
				break;
			case UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL://改变回声音量
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseChangeVolResult(message.getBody());
					m_UdpEventCallBack.changeEchoVol(Integer.parseInt(map.get("vol")));
					if(m_DeviceType == TV){
						changeEchoVol(Integer.parseInt(map.get("vol")),message.getSendIp());
					}
				}
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG://点歌
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseOrderSongResult(message.getBody());
					m_UdpEventCallBack.orderSong(map.get("songid"), //
							map.get("songname"), //
							map.get("singer"));
				}
				break;
			case UdpMessage.MSG_TYPE_GET_ORDER_SONG_LIST://获取已点列表
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseGetOrderSongListResult(message.getBody());//
					// "page" and "pagesize" must be numeric strings. The result map is turned to
					// JSON and returned only to the asker.
					Map<String, Object> orderList = m_UdpEventCallBack.getOrderList(Integer.parseInt(map//
							.get("page")),//
							Integer.parseInt(map.get("pagesize")) //
							);
					String body = JsonParser.pasreOrderSongListToJson(orderList);
					Log.i(TAG, "getOrderList: body=" + body);
					sendUdpMessage(sendIP, receiveIP, UdpMessage.MSG_TYPE_ORDER_SONG_LIST, body, udpReceivePort);
				}
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG_LIST://返回已点列表
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.orderList(JsonParser.parseOrderSongListResult(message.getBody()));
				}
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE://已点列表改变
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.orderListChanged();
				}
				break;
			case UdpMessage.MSG_TYPE_DELETE_ORDER_SONG://移除已点列表
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.deleteOrderSong(JsonParser.parseDeleteOrderSongResult(message.getBody()));
				}
				break;
			// The outer check already guarantees the callback; the inner one repeats it.
			case UdpMessage.MSG_TYPE_ORDER_SONG_COUNT://返回点歌数量
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseOrderCountResult(message.getBody());
					if (m_UdpEventCallBack != null) {
						m_UdpEventCallBack.orderCount(Integer.parseInt(map.get("count")));
					}
				}
				break;
			case UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT://获取点歌数量
				if (m_UdpEventCallBack != null) {
					// Answers GET_ORDER_SONG_COUNT with the same ORDER_SONG_COUNT message that
					// peers receive after connecting.
					int count = m_UdpEventCallBack.getOrderCount();
					String body = JsonParser.parseToJsonObject(new String[]{"count"}, //
							new String[]{count + ""});
					sendUdpMessage(sendIP, receiveIP, UdpMessage.MSG_TYPE_ORDER_SONG_COUNT, body, udpReceivePort);
				}
				break;
			// Handled even without a callback. In that case userId stays "" and the reply is still
			// sent.
			case UdpMessage.MSG_TYPE_ASK_ONLINE://询问是否在线
				String devinfo = Tools.getMachineInfo();
				String userId = "";
				if(m_UdpEventCallBack!=null){
					userId = m_UdpEventCallBack.askOnLine();
				}
				// The probing device is stored with an empty devinfo and the current time, and
				// marked with setRemove(true) before being added.
				PhoneInfo phone = new PhoneInfo(message.getSendIp(),//
						"",
						System.currentTimeMillis(),
						udpReceivePort,
						tcpReivePort,
						message.isApple());
				phone.setRemove(true);
				PhoneLineService.addPhone(phone);
				String body = JsonParser.parseToJsonObject(new String[]{"devinfo", "userid"}, //
						new String[]{devinfo, userId});
				sendUdpMessage(sendIP, //
						receiveIP, //
						UdpMessage.MSG_TYPE_ONLINE, //
						body, //
						udpReceivePort);
				break;
			case UdpMessage.MSG_TYPE_ONLINE://在线返回消息
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseOnLineResult(message.getBody());
					// The peer's userid and devinfo from the ONLINE reply are passed on with its
					// IP and reply port; the peer is not added to the list here.
					m_UdpEventCallBack.onLine(//
							map.get("devinfo"),//
							map.get("userid"), //
							message.getSendIp(), //
							udpReceivePort);
				}
				break;
			// The timestamp refresh is skipped while no callback is set, so such peers can time
			// out.
			case UdpMessage.MSG_TYPE_UPDATE_OBLINE://更新设备在线时间
				if(m_UdpEventCallBack!=null){
					updateOnLineTime(message.getSendIp());
				}
				break;
			case UdpMessage.MSG_TYPE_DISCONNECT://设备下线
				if(m_UdpEventCallBack!=null){
					// The peer is removed before devicesChange, so the callback gets the reduced
					// list.
					PhoneLineService.removePhone(message.getSendIp());
					m_UdpEventCallBack.devicesChange(PhoneLineService.getPhoneList());
				}
				break;
			case UdpMessage.MSG_TYPE_APPLAUSE://掌声
				if(m_UdpEventCallBack!=null){
					m_UdpEventCallBack.applause();
				}
				break;
			case UdpMessage.MSG_TYPE_FLOWER://献花
				if(m_UdpEventCallBack!=null){
					m_UdpEventCallBack.sendFlower();
				}
				break;
			case UdpMessage.MSG_TYPE_FILEOVER://上传文件成功
				if(m_UdpEventCallBack!=null){
					// The raw body string is passed on without parsing.
					m_UdpEventCallBack.fileOver(message.getBody());
				}
				break;
			case UdpMessage.MSG_TYPE_SENDFILEOVER://发送文件成功
				if(m_UdpEventCallBack!=null){
					m_UdpEventCallBack.sendFileOver(message.getBody());
				}
				break;
			case UdpMessage.MSG_TYPE_LOADOLDDB://发送覆盖DB操作
				if(m_UdpEventCallBack!=null){
					m_UdpEventCallBack.loadOldDb();
				}
				break;
			case UdpMessage.MSG_TYPE_DELETE_DUPLICATESONG://删除重复歌曲
				if(m_UdpEventCallBack!=null){
					m_UdpEventCallBack.deleteDuplicatesong();
					// Passing null notifies every peer, including the one that asked for the
					// deletion.
					orderSongListChanged(null);
				}
				break;
			case UdpMessage.MSG_TYPE_GET_HISTORY_SONG_LIST://获取已唱歌曲
				if (m_UdpEventCallBack != null) {
					map = JsonParser.parseGetOrderSongListResult(message.getBody());//
					// Uses the order-list parsers and serializer for history too, so both lists
					// share one page and pagesize format.
					Map<String, Object> historyList = m_UdpEventCallBack.getHistoryList(Integer.parseInt(map//
							.get("page")),//
							Integer.parseInt(map.get("pagesize")) //
							);
					String content = JsonParser.pasreOrderSongListToJson(historyList);
					Log.i(TAG, "getHistoryList: body=" + content);
					// The reply goes only to the asker, with the type HISTORY_SONG_LIST.
					sendUdpMessage(sendIP, receiveIP, UdpMessage.MSG_TYPE_HISTORY_SONG_LIST, content, udpReceivePort);
				}
				break;
			case UdpMessage.MSG_TYPE_HISTORY_SONG_LIST://返回已唱列表
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.historyList(JsonParser.parseOrderSongListResult(message.getBody()));
				}
				break;
			case UdpMessage.MSG_TYPE_HISTORY_SONG_LIST_CHANGE://已唱列表改变
				if (m_UdpEventCallBack != null) {
					m_UdpEventCallBack.historyListChanged();
				}
				break;
			}
		};

	};

}
