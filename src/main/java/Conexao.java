/*
 * Represents one UDP peer by its id, address and port, together with the socket used to reach it.
 * enviarPacote sends a byte array to that peer and first prints the destination and the bytes
 * decoded as UTF-8 to standard output. The socket is passed in from outside, so several instances
 * can share one bound socket, which is how Server uses it.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class Conexao {
    private Integer id;
    private Integer porta;
    private DatagramSocket socket;
    private InetAddress ip;


    public Conexao(Integer id, InetAddress inetAddress, Integer porta, DatagramSocket socket) {
        this.id = id;
        this.porta = porta;
        this.socket = socket;
        this.ip = inetAddress;
    }

    /**
     * The whole array is sent as one datagram, and the log lines are printed before send, so they
     * appear even when the send throws.
     */
    public void enviarPacote(byte[] dados) throws IOException {
        DatagramPacket pacoteEnvio = new DatagramPacket(dados, dados.length, ip, this.porta);
        System.out.println("Enviar pacote para: ");
        System.out.println("IP: " + ip);
        System.out.println("Porta: " + this.porta);
        System.out.println("Mensagem: " + new String(dados, StandardCharsets.UTF_8));

        this.socket.send(pacoteEnvio);
    }

    public void receberPacote(byte[] dados) throws IOException {
        // The address and port set here do not restrict which sender is accepted; receive blocks
        // until any datagram arrives, overwrites them with that sender's, and truncates data
        // longer than the caller's array.
        DatagramPacket pacoteRecebimento = new DatagramPacket(dados, dados.length, this.ip, this.porta);
        this.socket.receive(pacoteRecebimento);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPorta() {
        return porta;
    }

    public void setPorta(Integer porta) {
        this.porta = porta;
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }

    public InetAddress getIp() {
        return ip;
    }

    public void setIp(InetAddress ip) {
        this.ip = ip;
    }
}
