/*
 * Body of each connection's handler thread. It claims the next handler number, connects, and then
 * sends a keep-alive chunk every 19 seconds until the socket is missing or closed. A failed write
 * goes to the connection's error handling.
 */
package com.telbero.android.lib.core.c.a.writer;

import java.io.IOException;

class KeepAliveTask implements Runnable {

	final StreamConnection connection;

	KeepAliveTask(StreamConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Connection Handler #"
				+ (StreamConnection.handlerNumber = ++StreamConnection.handlerCounter));

		connection.connect();

		try {
			while (true) {
				if (connection.socket == null || connection.socket.isClosed()) {
					break;
				}

				try {
					Thread.sleep(19 * 1000);
					if (!connection.socket.isClosed()) {
						connection.sendKeepAlive();
					}
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e) {
			connection.handleError(e);
		}
	}
}
