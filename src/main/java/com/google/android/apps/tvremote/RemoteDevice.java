/*
 * Value type for a box that can be written to and read from a Parcel. Identity is address plus
 * port only, so neither the name nor the mutable volume affects equals or hashCode. A device found
 * again under another name therefore matches its earlier entry, for example in the
 * recently-connected list's remove.
 */
package com.google.android.apps.tvremote;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A box the remote can connect to: its name, address and TCP port, and the volume value the app
 * keeps for it. Two devices are equal when address and port match.
 */
public final class RemoteDevice implements Parcelable {

  private final String name;
  private final InetAddress address;
  private final int port;
  /**
   * Mutable and outside equality, but carried through the parcel.
   */
  private int curVolume;

  public RemoteDevice(String name, InetAddress address, int port) {
    this.name = name;
    this.address = address;
    this.port = port;
  }

  public String getName() {
    return name;
  }

  public InetAddress getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  public int getCurVolume() {
    return curVolume;
  }

  public void setCurVolume(int curVolume) {
    this.curVolume = curVolume;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RemoteDevice)) {
      return false;
    }
    RemoteDevice other = (RemoteDevice) obj;
    return address.equals(other.address) && port == other.port;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal devices hash alike.
    return address.hashCode() * 31 + port;
  }

  @Override
  public String toString() {
    return name + " " + address.getHostAddress() + ":" + port;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(name);
    // The address goes as raw bytes, 4 for IPv4 and 16 for IPv6. Fields are written in the exact
    // order createFromParcel reads them.
    parcel.writeByteArray(address.getAddress());
    parcel.writeInt(port);
    parcel.writeInt(curVolume);
  }

  public static final Parcelable.Creator<RemoteDevice> CREATOR = new Parcelable.Creator<RemoteDevice>() {
    @Override
    public RemoteDevice createFromParcel(Parcel parcel) {
      try {
        // Arguments are evaluated left to right, so name, address bytes and port are read in write
        // order, with volume last. getByAddress fails only on an illegal byte length, which is
        // rethrown unchecked.
        RemoteDevice device = new RemoteDevice(parcel.readString(),
            InetAddress.getByAddress(parcel.createByteArray()), parcel.readInt());
        device.setCurVolume(parcel.readInt());
        return device;
      } catch (UnknownHostException e) {
        throw new IllegalArgumentException(e);
      }
    }

    @Override
    public RemoteDevice[] newArray(int size) {
      return new RemoteDevice[size];
    }
  };
}
