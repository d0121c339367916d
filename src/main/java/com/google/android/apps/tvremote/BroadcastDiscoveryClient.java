/*
 * Runs on its own thread with one broadcast socket. It sends the query at most every
 * QUERY_INTERVAL_MS, and in between waits up to RECEIVE_TIMEOUT_MS at a time for answers. Each
 * answer is parsed, and well-formed ones are posted to the handler. stop(), called from another
 * thread, clears the flag and closes the socket, which ends a blocked receive.
 */
package com.google.android.apps.tvremote;

import android.os.Handler;
import android.util.Log;

import com.belvadex.funcontrol.MyMainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Finds boxes: broadcasts the discovery query every few seconds, and posts each box's answer to
 * the handler as a BROADCAST_RESPONSE message holding a BroadcastAdvertisement, until stop().
 */
public final class BroadcastDiscoveryClient implements Runnable {

  /** The UDP port boxes listen on for the query. */
  public static final int DISCOVERY_PORT = 9550;
  static final String QUERY = "FUNCONTROL DISCOVER";

  private static final String LOG_TAG = "BroadcastDiscoveryClient";
  private static final int QUERY_INTERVAL_MS = 3000;
  /**
   * The short receive timeout lets the loop return to send the next query and re-check running
   * while no answer arrives.
   */
  private static final int RECEIVE_TIMEOUT_MS = 500;

  private final InetAddress broadcastAddress;
  private final Handler handler;
  private volatile boolean running = true;
  private volatile DatagramSocket socket;

  public BroadcastDiscoveryClient(InetAddress broadcastAddress, Handler handler) {
    this.broadcastAddress = broadcastAddress;
    this.handler = handler;
  }

  @Override
  public void run() {
    byte[] query = QUERY.getBytes(StandardCharsets.UTF_8);
    // An answer longer than 512 bytes is cut to fit, which can shorten the name.
    byte[] buffer = new byte[512];
    DatagramSocket s = null;
    try {
      s = new DatagramSocket();
      socket = s;
      s.setBroadcast(true);
      s.setSoTimeout(RECEIVE_TIMEOUT_MS);
      // Zero makes the first pass send the query at once.
      long nextQuery = 0;
      while (running) {
        if (System.currentTimeMillis() >= nextQuery) {
          s.send(new DatagramPacket(query, query.length, broadcastAddress, DISCOVERY_PORT));
          nextQuery = System.currentTimeMillis() + QUERY_INTERVAL_MS;
        }
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          s.receive(packet);
        } catch (SocketTimeoutException e) {
          continue;
        }
        BroadcastAdvertisement advert = BroadcastAdvertisement.parse(
            new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getAddress());
        // Re-checking running drops an answer that arrived after stop().
        if (advert != null && running) {
          handler.obtainMessage(MyMainActivity.BROADCAST_RESPONSE, advert).sendToTarget();
        }
      }
    } catch (IOException e) {
      // stop() closes the socket, which makes receive throw; that expected exception is not
      // logged.
      if (running) {
        Log.e(LOG_TAG, "discovery failed: " + e);
      }
    } finally {
      if (s != null) {
        s.close();
      }
    }
  }

  public void stop() {
    running = false;
    DatagramSocket s = socket;
    if (s != null) {
      s.close();
    }
  }
}
