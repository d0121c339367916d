package com.google.android.apps.tvremote;

import java.net.InetAddress;

/**
 * A box's answer to the discovery query. The box answers "FUNCONTROL BOX <tcp port> <name>" from
 * its own address, so the address is where the answer came from.
 */
public final class BroadcastAdvertisement {

  static final String PREFIX = "FUNCONTROL BOX ";

  private final String serviceName;
  private final InetAddress serviceAddress;
  private final int servicePort;

  BroadcastAdvertisement(String serviceName, InetAddress serviceAddress, int servicePort) {
    this.serviceName = serviceName;
    this.serviceAddress = serviceAddress;
    this.servicePort = servicePort;
  }

  /** Null for anything but a well-formed answer with a port from 1 to 65535 and a name. */
  static BroadcastAdvertisement parse(String answer, InetAddress from) {
    if (!answer.startsWith(PREFIX)) {
      return null;
    }
    String[] portAndName = answer.substring(PREFIX.length()).trim().split(" ", 2);
    if (portAndName.length != 2 || portAndName[1].trim().isEmpty()) {
      return null;
    }
    int port;
    try {
      port = Integer.parseInt(portAndName[0]);
    } catch (NumberFormatException e) {
      return null;
    }
    if (port < 1 || port > 65535) {
      return null;
    }
    return new BroadcastAdvertisement(portAndName[1].trim(), from, port);
  }

  public String getServiceName() {
    return serviceName;
  }

  public InetAddress getServiceAddress() {
    return serviceAddress;
  }

  public int getServicePort() {
    return servicePort;
  }
}
