// Stand-in for CWAC camera's host provider (kept under its obfuscated name a): an activity that hands out the CameraHost.
package com.commonsware.cwac.camera;

public interface a {
	CameraHost a();
}
