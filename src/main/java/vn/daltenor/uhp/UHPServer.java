/*
 * Rendezvous server on UDP port 6666 that matches two clients registering the same key and tells
 * each one the other's address as seen from the server. The first "register:<key>" datagram stores
 * its sender in pairMap; the second with that key completes the pair, both sides get a "pair:"
 * reply, and the entry is dropped.
 */
package vn.daltenor.uhp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UHPServer {
  private static final String REGISTER = "register:";

  /**
   * Holds only keys with one registrant still waiting; it is touched only from the single receive
   * loop in main.
   */
  private static Map<String, Pair> pairMap = new HashMap<String, Pair>();
  
  public static void main(String[] args) throws Exception {
    DatagramSocket serverSocket = new DatagramSocket(6666);
    byte[] receiveData = new byte[1024];
    System.out.println("Server starting at: " + serverSocket.getLocalPort());
    while (true) {
      DatagramPacket receivePacket = new DatagramPacket(receiveData,
          receiveData.length);
      System.out.println("Waiting for package...");
      serverSocket.receive(receivePacket);
      InetSocketAddress socketAddress = (InetSocketAddress) receivePacket.getSocketAddress();
      String sentence = new String(receivePacket.getData(), 0, receivePacket.getLength());
      System.out.printf("Got: '%s'\n", sentence);
      if (sentence.startsWith(REGISTER)) {
        String key = sentence.substring(REGISTER.length());
        Pair pair = pairMap.get(key);
        if (pair == null) {
          pair = new Pair();
          pair.first = socketAddress;
          pairMap.put(key, pair);
        } else {
          // The sender address comes from the received packet, so behind NAT it is the public
          // mapping that the peer has to target.
          pair.second = socketAddress;
          send(serverSocket, pair.first, "pair:" + pair.second.getAddress() + ":" + pair.second.getPort());
          send(serverSocket, pair.second, "pair:" + pair.first.getAddress() + ":" + pair.first.getPort());
          // A paired key is free again, so a later registration starts a new pair.
          pairMap.remove(key);
        }
      }
    }
  }
  
  private static void send(DatagramSocket socket, InetSocketAddress target, String message) throws Exception{
    byte[] sendData = message.getBytes();
    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, target.getAddress(), target.getPort());
    socket.send(sendPacket);
  }
  
  private static class Pair {
    InetSocketAddress first;
    InetSocketAddress second;
  }
}
