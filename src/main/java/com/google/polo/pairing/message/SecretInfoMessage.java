/*
 * Pairing message that wraps a raw secret byte array under the SECRET_INFO type and compares
 * messages by the array contents.
 */
package com.google.polo.pairing.message;

import com.google.polo.pairing.PoloUtil;

import java.util.Arrays;

/**
 * Message carrying the secret info bytes exchanged during pairing.
 */
public class SecretInfoMessage extends PoloMessage {

  /**
   * Held by reference as given to the constructor and returned the same way by getSecret.
   */
  private byte[] mSecretInfo;

  public SecretInfoMessage(byte[] secretInfo) {
    super(PoloMessage.PoloMessageType.SECRET_INFO);
    mSecretInfo = secretInfo;
  }

  public byte[] getSecret() {
    return mSecretInfo;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[").append(getType()).append(" secretInfo=");
    // Prints the secret as hex for logging.
    sb.append(PoloUtil.bytesToHexString(mSecretInfo));
    sb.append("]");
    return sb.toString();
  }

  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SecretInfoMessage)) {
      return false;
    }
    SecretInfoMessage other = (SecretInfoMessage) obj;
    // Compares contents element by element, so two distinct arrays with equal bytes are equal, and
    // two null secrets are also equal.
    return Arrays.equals(mSecretInfo, other.mSecretInfo);
  }
}
