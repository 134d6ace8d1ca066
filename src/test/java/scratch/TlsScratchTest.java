package scratch;

import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlsScratchTest {
    @Test
    public void tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pw);
        System.err.println("KS provider " + keys.getProvider());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pw);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket ss = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(8443);
        Thread t = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) ss.accept()) {
                s.startHandshake();
                System.err.println("SERVER OK " + s.getSession().getProtocol());
                s.getOutputStream().write("hi\n".getBytes()); s.getOutputStream().flush();
            } catch (Exception e) { System.err.println("SERVER FAIL"); e.printStackTrace(); }
        });
        t.start();
        try (SSLSocket c = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("app-backend.example", 8443)) {
            System.err.println("CLIENT ctx " + SSLContext.getDefault().getProvider());
            c.startHandshake();
            System.err.println("CLIENT OK " + c.getInputStream().read());
        } catch (Exception e) { System.err.println("CLIENT FAIL"); e.printStackTrace(); }
        t.join(); ss.close();
    }
}
