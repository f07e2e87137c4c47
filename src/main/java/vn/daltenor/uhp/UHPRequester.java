/*
 * Registers a key with a rendezvous server over UDP, waits for that server to answer with the
 * other registrant's address, and hands back the same socket together with that peer address.
 * punch sends "register:<key>" from an ephemeral local port, then loops on receive until a reply
 * starting with "pair:" arrives from exactly the server's address and port, and parses the peer's
 * host and port out of it. The socket is kept rather than reopened because the server reports each
 * client by the address and port it saw, so the peer will aim its traffic at this same local port.
 */
package vn.daltenor.uhp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UHPRequester {
  private static final String PAIR = "pair:";
  
  public static PunchedDatagramSocket punch(final String key, String uhpHost, int uhpPort) throws Exception{
    //Create socket
    final DatagramSocket clientSocket = new DatagramSocket() {
      // Overriding receive as synchronized makes concurrent receive calls on this socket take the
      // socket's monitor one at a time.
      public synchronized void receive(DatagramPacket packet)
          throws java.io.IOException {
        super.receive(packet);
      }
    };
    
    //Register
    InetAddress serverAddress = InetAddress.getByName(uhpHost);
    byte[] receiveData = new byte[1024];
    String sentence = "register:" + key;
    byte[] sendData = sentence.getBytes();
    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddress, uhpPort);
    clientSocket.send(sendPacket);
    
    while (true) {
      DatagramPacket receivePacket = new DatagramPacket(receiveData,
          receiveData.length);
      System.out.println("Waiting for pairing...");
      clientSocket.receive(receivePacket);
      sentence = new String(receivePacket.getData(), 0, receivePacket.getLength());
      InetSocketAddress socketAddress = (InetSocketAddress) receivePacket.getSocketAddress();
      System.out.println("RECEIVED: " + sentence);
      System.out.println("\tADDR: " + socketAddress.getAddress());
      System.out.println("\tPORT: " + socketAddress.getPort());
      // Any other datagram, such as early traffic from the peer or a reply from some other sender,
      // is printed and skipped; only the server's own pair reply ends the wait.
      if (sentence.startsWith(PAIR)
          && serverAddress.equals(socketAddress.getAddress())
          && socketAddress.getPort() == uhpPort) break;
    }
    
    //Got the pair address, start communicate
    String address = sentence.substring(PAIR.length());
    // The server builds the reply with InetAddress.toString(), which puts a slash before the
    // literal address when no host name is set; e.g. "pair:/<ip>:40000" gives host "<ip>" and port
    // 40000.
    if (address.startsWith("/")) address = address.substring(1);
    String[] parts = address.split(":");
    String host = parts[0];
    System.out.println("Part 1 length: " + parts[1].length());
    int port = Integer.parseInt(parts[1], 10);
    System.out.printf("Found peer at: %s:%d. Start communication now...\n", host, port);
    final InetSocketAddress peerAddress = new InetSocketAddress(host, port);
    System.out.println("Remote address in UDP client socket: " + clientSocket.getRemoteSocketAddress());
      
    PunchedDatagramSocket punchedDatagramSocket = new PunchedDatagramSocket();
    punchedDatagramSocket.setSocket(clientSocket);
    punchedDatagramSocket.setPeerAddress(peerAddress);
    return punchedDatagramSocket;
  }
  
  private static void send(DatagramSocket socket, InetSocketAddress target, String message) throws Exception{
    byte[] sendData = message.getBytes();
    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, target.getAddress(), target.getPort());
    socket.send(sendPacket);
  }
  
  private static class PunchChecker extends Thread {
    private boolean punched = false;
    private DatagramSocket socket;
    public PunchChecker(DatagramSocket socket) {
      this.socket = socket;
    }
    
    @Override
    public void run() {
      String sentence;
      byte[] receiveData = new byte[1024];
      while (true) {
        DatagramPacket receivePacket = new DatagramPacket(receiveData,
            receiveData.length);
        System.out.println("Waiting for pairing...");
        try {
          socket.receive(receivePacket);
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        sentence = new String(receivePacket.getData(), 0, receivePacket.getLength());
        System.out.println("Got: "+ sentence);
        if (sentence.startsWith("PUNCH")) {
          punched = true;
          return;
        }
      }
    }
  }
}
