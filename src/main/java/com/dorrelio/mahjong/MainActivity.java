/*
 * Hosts the game's store and a queue of events for the game. onCreate builds AndroidStoreGoogle,
 * every lifecycle callback is forwarded to it, and activity results reach it before the default
 * handler. Events added with enqueueUserEvent come back in the same order from pollUserEvent.
 */
package com.dorrelio.mahjong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The launcher activity: creates the store and follows it through the lifecycle. The game engine
 * draws, drives the store through getStore() and takes its events with pollUserEvent().
 */
public class MainActivity extends Activity
{
	private AndroidStore m_store;
	/**
	 * ArrayDeque is not thread-safe, so every access locks on the queue itself; this lets
	 * producers and the engine work on different threads.
	 */
	private final Queue<String[]> m_userEvents = new ArrayDeque<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_store = new AndroidStoreGoogle(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_store.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_store.onResume();
	}

	@Override
	protected void onPause()
	{
		// On the way down the store is told before the superclass call, the reverse of onStart and
		// onResume.
		m_store.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		m_store.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		m_store.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!m_store.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public AndroidStore getStore()
	{
		return m_store;
	}

	/**
	 * Queues an event for the game, in the order given.
	 */
	public void enqueueUserEvent(String event, String data)
	{
		synchronized (m_userEvents)
		{
			m_userEvents.add(new String[] { event, data });
		}
	}

	/**
	 * The game's next event as { event, data }, or null when none is waiting.
	 */
	public String[] pollUserEvent()
	{
		synchronized (m_userEvents)
		{
			return m_userEvents.poll();
		}
	}
}
