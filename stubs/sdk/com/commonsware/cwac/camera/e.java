// Stand-in for CWAC camera's picture transaction (obfuscated name e): the host that receives one picture.
package com.commonsware.cwac.camera;

public class e {
	private final CameraHost host;

	public e(CameraHost host) {
		this.host = host;
	}

	public CameraHost a() {
		return host;
	}
}
