/*
 * Routes system requests to the bootstrap address, ignoring any host in the saved config, and adds
 * a helper for code-only errors.
 */
package com.garretix.protocol;

/**
 * 系统协议基类(sys/config, sys/upgrade): 总是发往启动地址, 除非路径本身是完整地址。
 */
public abstract class SysBaseProtocol extends BaseProtocol {

	public SysBaseProtocol() {
		super();
	}

	/**
	 * 只带错误码的错误消息
	 */
	protected void processErrorMsg(int code) {
		processErrorMsg(code, null);
	}

	@Override
	protected String getHost() {
		return getBootstrapUrl();
	}
}
