/*
 * Tests a UDP date server on loopback port 6001. The server is started once before any test, then
 * clients send datagrams and check that each reply comes from that port and parses as a current
 * date. A second start is expected to report the port as taken, which relies on the first server
 * still holding it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

    @BeforeAll
    static void iniciarServidor() throws Exception {
        Server.main(new String[0]);
    }

    @Test
    void cadaClienteRecebeADataAtual() throws Exception {
        // Port 0 picks an ephemeral port, so these give three distinct client addresses, two of
        // them on the same host.
        try (DatagramSocket cliente1 = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
             DatagramSocket cliente2 = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
             DatagramSocket mesmoHost = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            DatagramSocket[] clientes = {cliente1, cliente2, mesmoHost};
            // Every request is sent before any reply is read, so replies must reach each waiting
            // client.
            for (DatagramSocket cliente : clientes) {
                byte[] ola = "hello".getBytes(StandardCharsets.UTF_8);
                cliente.send(new DatagramPacket(ola, ola.length, InetAddress.getLoopbackAddress(), 6001));
            }
            for (DatagramSocket cliente : clientes) {
                cliente.setSoTimeout(20000);
                DatagramPacket pacote = new DatagramPacket(new byte[64], 64);
                cliente.receive(pacote);
                assertEquals(6001, pacote.getPort());
                String texto = new String(pacote.getData(), 0, pacote.getLength(), StandardCharsets.UTF_8);
                // Text not in the Date.toString layout throws ParseException and fails the test.
                Date data = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(texto);
                // Allows up to one minute of difference from the local clock.
                assertTrue(Math.abs(System.currentTimeMillis() - data.getTime()) < 60000, texto);
            }
        }
    }

    @Test
    void portaOcupadaImprimeOErroETermina() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Autoflush pushes printed text into the buffer before main returns.
        System.setOut(new PrintStream(saida, true, StandardCharsets.UTF_8));
        try {
            Server.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertTrue(saida.toString(StandardCharsets.UTF_8).contains("Address already in use"));
    }
}
