/*
 * Runs the pairing server in a daemon thread and has two clients punch with the same key, in two
 * rounds. Each client must end up holding the other's local port and the loopback address as its
 * peer.
 */
package vn.daltenor.uhp;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UHPServerTest {

  @Test(timeout = 20000)
  public void serverPairsTwoClientsThatRegisterTheSameKey() throws Exception {
    Thread server = new Thread() {
      public void run() {
        try {
          UHPServer.main(new String[0]);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    // As a daemon, the endlessly running server thread does not keep the JVM alive after the test.
    server.setDaemon(true);
    server.start();
    // The pause gives the server time to bind before the first client sends.
    Thread.sleep(300);

    // A key is paired once; the next two clients that register it are paired with each other.
    for (int round = 0; round < 2; round++) {
      ExecutorService executor = Executors.newFixedThreadPool(2);
      Future<PunchedDatagramSocket> first = executor.submit(() -> UHPRequester.punch("pair-test", "127.0.0.1", 6666));
      // Staggering the clients makes the first one register before the second arrives.
      Thread.sleep(200);
      Future<PunchedDatagramSocket> second = executor.submit(() -> UHPRequester.punch("pair-test", "127.0.0.1", 6666));
      PunchedDatagramSocket a = first.get(10, TimeUnit.SECONDS);
      PunchedDatagramSocket b = second.get(10, TimeUnit.SECONDS);
      executor.shutdown();

      // Each side's peer port is the other side's local socket port, so the two are paired with
      // each other.
      assertEquals(b.getSocket().getLocalPort(), a.getPeerAddress().getPort());
      assertEquals(a.getSocket().getLocalPort(), b.getPeerAddress().getPort());
      assertEquals("127.0.0.1", a.getPeerAddress().getAddress().getHostAddress());
      // Both sockets are closed, so the next round registers the same key with new sockets.
      a.getSocket().close();
      b.getSocket().close();
    }
  }
}
