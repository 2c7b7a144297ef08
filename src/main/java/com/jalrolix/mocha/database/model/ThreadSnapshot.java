/*
 * Serializable snapshot of a thread: name, time, path, participant numbers and an int type, all
 * set once by the constructor. Only the server id can change later, through its setter, and it is
 * null until then.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ThreadSnapshot implements Serializable {
	private String name, path, serverId;
	private long time;
	private ArrayList<String> numbers;
	/**
	 * The -1 starting value is always overwritten, since the single constructor assigns the type.
	 */
	private int type = -1;

	public ThreadSnapshot(String name, long time, String path,
			ArrayList<String> numbers, int type) {
		this.name = name;
		this.time = time;
		this.path = path;
		// Keeps the caller's list reference, so later changes to that list show through
		// getNumbers.
		this.numbers = numbers;
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public ArrayList<String> getNumbers() {
		return numbers;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getServerId() {
		return serverId;
	}

	public int getType() {
		return type;
	}
	
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
}
