/*
 * Keeps one Netty TCP connection to the push server named in the stored SysConfig, queues messages
 * while it is down and retries the connection every 10 seconds, all in static state.
 * BendiMessageHandler reports the live context through setChannelHandlerContext: a context cancels
 * the retry timer, and null restarts it. The timer task calls init again while out is true and
 * isClose is false. destory closes the channel, cancels the timer and sets isClose so retries
 * stop.
 */
package com.garretix.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garretix.common.L;
import com.garretix.entity.SysConfig;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.BendiMessageCallback;
import com.garretix.tools.SysConfigTool;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BendiSocketHelper {
	private static final long TIMER = 10 * 1000;

	private static final String TAG = "SocketHelper";

	private static EventLoopGroup workerGroup = null;
	private static ChannelHandlerContext mCtx = null;
	private static Bootstrap bs = null;
	private static ChannelFuture cf = null;

	private static BendiMessageCallback serviceCallback;

	public static boolean isAccessTokenOk = false;
	public static boolean isClose = false;
	private static String SERVER_IP;
	private static int SERVER_PORT;

	private static SysConfig config;

	private static final int SYS_CONFIG = 1;
	private static final int GET_SYS_CONFIG = 2;
	private static Map<String,String> msgList;

	/**
	 * True while a reconnect is wanted; startTimer sets it and a new live context clears it.
	 */
	private static boolean out = true;

	private static Timer timer;
	private static MyTimerTask task;

	public static void init() {
		isClose = false;
		config = (SysConfig) SysConfigTool.getSysConfig();
		// No push host stored yet, so the config is requested through the handler and the retry
		// timer started, letting init run again later.
		if (config == null ||TextUtils.isEmpty( config.getPush() )) {
			handler.sendEmptyMessage(GET_SYS_CONFIG);
			out = true;
			startTimer();
		}

		if (workerGroup == null) {
			workerGroup = new NioEventLoopGroup();
		}

		try {
			SERVER_IP = config.getPush();
			SERVER_PORT = Integer.parseInt(config.getPushPort());
			// The Bootstrap is built once and reused for every reconnect until destory discards
			// it.
			if (bs == null) {
				bs = new Bootstrap();

				bs.group(workerGroup).channel(NioSocketChannel.class).option(ChannelOption.SO_KEEPALIVE, true)
						.option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_REUSEADDR, true)
						.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
						.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(1024, 8192, 16384))
						.option(ChannelOption.SO_RCVBUF, 1024 * 100).option(ChannelOption.SO_SNDBUF, 1024 * 100)
						.option(ChannelOption.ALLOW_HALF_CLOSURE, false)
						.handler(new SocketGateServerInitializer());
			}
			// sync blocks the calling thread, which is the timer thread on retries, until the
			// attempt ends, and throws the failure cause.
			cf = bs.connect(SERVER_IP, SERVER_PORT).sync();
		} catch (Exception e) {
			L.i(TAG, "CONNECT_EXCEPTION");
			e.printStackTrace();
		}

		if ((cf != null ? cf.isSuccess() : false) == false) {
			startTimer();
		}

		if (msgList == null) {
			msgList = new HashMap<String,String>();
		}
	}

	public static void destory() {
		if (cf != null && cf.isSuccess()) {
			cf.channel().close();
		}
		cf = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (workerGroup != null) {
			workerGroup.shutdownGracefully();
			workerGroup = null;
		}
		bs = null;
		isClose = true;
	}

	public static void sendMessage(String sn , String message)
	{
		if (mCtx == null) {
			isClose = false;
			// While disconnected, messages are held in msgList by sn, so a later message with the
			// same sn replaces the earlier one.
			msgList.put(sn,message);
			startTimer();
		} else {
			mCtx.write(message);
			mCtx.flush();
		}
	}

	public static void parseMessage(JSONObject json)
	{
		serviceCallback.onReceived(json.toJSONString());
	}

	public static void setMessageCallback(BendiMessageCallback callback) {
		serviceCallback = callback;
	}

	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case SYS_CONFIG:
					SysConfig si = (SysConfig) msg.obj;
					SysConfigTool.saveSysConfig(si);
					break;

				case GET_SYS_CONFIG:
					// Passes this handler and the SYS_CONFIG code so the reply can come back to
					// the case above and be saved.
					ProtocolManager.getSysInterface(handler, SYS_CONFIG);

					break;
			}
		}
	};
	/**
	 * Sends each queued message through sendMessage and removes it from msgList.
	 */
	public static void doSendMsgMap() {
		Iterator<Map.Entry<String,String>> it = msgList.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String,String> entry = it.next();
			sendMessage(entry.getKey(),entry.getValue());
			it.remove();
		}
	}
	public static void setChannelHandlerContext(ChannelHandlerContext ctx)
	{
		BendiSocketHelper.mCtx = ctx;
		if (ctx == null) {
			startTimer();
		} else {
			out = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			serviceCallback.checkin();
		}
	}

	static class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if (out && !isClose) {
				init();
			}
		}
	}
	private static void startTimer()
	{
		out = true;
		// A timer is created only when none exists, so repeated calls keep one schedule: first run
		// after 1 s, then every 10 s.
		if (timer == null) {
			timer = new Timer();
			if (task != null) {
				task.cancel();
			}

			task = new MyTimerTask();
			timer.schedule(task, 1000, TIMER);
		}
	}
	
	
}
