/*
 * Pairs a DatagramSocket with a peer address; both are plain settable references and are null
 * until set.
 */
package vn.daltenor.uhp;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class PunchedDatagramSocket {
  private DatagramSocket socket;
  private InetSocketAddress peerAddress;

  public DatagramSocket getSocket() {
    return socket;
  }

  public void setSocket(DatagramSocket socket) {
    this.socket = socket;
  }

  public InetSocketAddress getPeerAddress() {
    return peerAddress;
  }

  public void setPeerAddress(InetSocketAddress peerAddress) {
    this.peerAddress = peerAddress;
  }
}
