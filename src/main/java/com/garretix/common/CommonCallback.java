/*
 * Single no-argument callback that a caller implements to run code when notified.
 */
package com.garretix.common;

public interface CommonCallback {
	void callback();
}
